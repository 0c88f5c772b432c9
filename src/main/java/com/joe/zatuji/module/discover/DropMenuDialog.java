/*
 * Full-screen dialog that lays the shared tag list out in a three-column grid and reports the
 * tapped tag. The inner adapter reads the dialog's tags field and listener directly. Tapping a tag
 * notifies the listener and closes the dialog. Tapping the surrounding container or touching
 * outside also closes it. The tag list is read again in show, so each opening reflects the current
 * list.
 */
package com.joe.zatuji.module.discover;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.joe.zatuji.R;
import com.joe.zatuji.repo.bean.TagBean;
import com.joe.zatuji.view.base.BaseDialog;

import java.util.List;

public class DropMenuDialog extends BaseDialog implements View.OnClickListener {

    private Window window;
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    private OnTagSelectedListener listener;

    /**
     * The list is first read at construction and is replaced in show; the adapter always reads
     * this field, never a copy.
     */
    private List<TagBean.Tag> tags = TagBean.INSTANCE.getTagList();

    public DropMenuDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    public DropMenuDialog setOnTagSelectedListener(OnTagSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayout() {
        // Android requires requestFeature to run before any content is added to the window, so the
        // no-title flag is set here, where the layout id is supplied.
        window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return R.layout.dialog_drop_menu;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_drop_menu);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        // Only the container gets this listener, so a tap on the backdrop around the grid reaches
        // onClick and closes the dialog.
        findViewById(R.id.ll_container_drop).setOnClickListener(this);

        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // The id check lets clicks from the grid itself through without dismissing; clicks from
        // any other registered view close the dialog.
        if (view.getId() != R.id.recycler_drop_menu) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // Re-reading the list before showing means tags added or removed since the last opening
        // appear without building a new dialog.
        tags = TagBean.INSTANCE.getTagList();
        adapter.notifyDataSetChanged();
        super.show();
    }

    /************************************************ Adapter *********************************************************/
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

        @Override
        public int getItemCount() {
            return tags.size();
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_drop_menu, parent, false));
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            // The lambda captures the bind-time position, so tapping the third cell passes
            // tags.get(2) to the listener and then dismisses. Without a listener the tap only
            // closes the dialog.
            holder.itemView.setOnClickListener(view -> {
                if (listener != null) listener.onTagSelected(tags.get(position));
                dismiss();
            });

            TagBean.Tag item = tags.get(position);
            holder.label.setText(item.getName());
        }

        class TagViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            public TagViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tv_drop_menu);
            }
        }
    }

    public interface OnTagSelectedListener {
        void onTagSelected(TagBean.Tag tag);
    }
}
