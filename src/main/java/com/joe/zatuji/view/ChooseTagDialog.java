/*
 * Tag picker built on BaseDialog. Every call to show(tags) rebuilds the rows from scratch, so rows
 * from an earlier list never remain. show depends on the container that initView found. Each row
 * keeps its own tag, and both the row and the create button close the dialog before the matching
 * listener runs.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joe.zatuji.R;
import com.joe.zatuji.repo.bean.FavoriteTag;
import com.joe.zatuji.view.base.BaseDialog;

import java.util.List;

/**
 * Lists the user's tags; choosing one, or asking for a new one, closes it and tells the listener.
 */
public class ChooseTagDialog extends BaseDialog {

    private LinearLayout mTags;
    private OnChooseTagListener mChooseListener;
    private OnCreateTagListener mCreateListener;

    public ChooseTagDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_choose_tag;
    }

    @Override
    protected void initView() {
        mTags = findViewById(R.id.llTags);
        findViewById(R.id.btnCreate).setOnClickListener(v -> {
            dismiss();
            if (mCreateListener != null) mCreateListener.onCreateTag(this);
        });
    }

    public ChooseTagDialog setCreateTagListener(OnCreateTagListener listener) {
        this.mCreateListener = listener;
        return this;
    }

    public ChooseTagDialog setOnChooseTagListener(OnChooseTagListener listener) {
        this.mChooseListener = listener;
        return this;
    }

    public void show(List<FavoriteTag> tags) {
        mTags.removeAllViews();
        for (FavoriteTag tag : tags) {
            // Inflated with the list as parent but not attached, so the row takes its layout
            // params from item_drop_menu; addView attaches it below.
            TextView row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_drop_menu, mTags, false);
            // For example, tag "cats" with number 12 reads cats(12).
            row.setText(tag.tag + "(" + tag.number + ")");
            row.setOnClickListener(v -> {
                dismiss();
                if (mChooseListener != null) mChooseListener.onChooseTag(tag, this);
            });
            mTags.addView(row);
        }
        // Rows are built before super.show so the dialog opens with the full list. An empty list
        // opens it with only the create button.
        super.show();
    }

    public interface OnChooseTagListener {
        void onChooseTag(FavoriteTag tag, ChooseTagDialog dialog);
    }

    public interface OnCreateTagListener {
        void onCreateTag(ChooseTagDialog dialog);
    }
}
