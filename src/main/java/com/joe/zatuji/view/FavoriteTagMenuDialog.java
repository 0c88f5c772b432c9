/*
 * Shows a full-width menu docked to the bottom of the screen for one favorite tag, and passes
 * edit, delete, download and recommend taps to a registered listener. getLayout keeps the window
 * and drops its title bar. initView later uses that same window to size, place and animate the
 * dialog. Any handled tap then dismisses it.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.joe.zatuji.R;
import com.joe.zatuji.repo.bean.FavoriteTag;
import com.joe.zatuji.view.base.BaseDialog;

public class FavoriteTagMenuDialog extends BaseDialog implements View.OnClickListener {

    private FavoriteTag mTag; // 当前选中的收藏
    /**
     * Set only in getLayout and read in initView, so getLayout must have run before initView.
     */
    private Window window;

    /**
     * Must be set through setOnMenuClickListener before any action row is tapped, because onClick
     * calls it without a null check.
     */
    private OnMenuClickListener mListener;

    public FavoriteTagMenuDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    public FavoriteTagMenuDialog(Context context, FavoriteTag tag) {
        super(context, R.style.dialog_fullscreen);
        this.mTag = tag;
    }

    @Override
    protected int getLayout() {
        window = getWindow();
        // A window feature has to be requested before the content view is added, so this happens
        // here rather than in initView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return R.layout.dialog_favorite_tag_menu;
    }

    @Override
    protected void initView() {
        View decorView = window.getDecorView();
        // Clearing the decor padding lets the layout reach the screen edges that the MATCH_PARENT
        // width below sets.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_anim);// 设置窗口出现和隐藏的效果
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        findViewById(R.id.tv_edit_dialog).setOnClickListener(this);
        findViewById(R.id.tv_delete_dialog).setOnClickListener(this);
        findViewById(R.id.tv_cancel_dialog).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
        findViewById(R.id.tv_recomend_dialog).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_dialog: {
                mListener.onEdit(mTag);
                break;
            }
            case R.id.tv_delete_dialog: {
                mListener.onDelete(mTag);
                break;
            }
            case R.id.tv_download: {
                mListener.onDownload(mTag);
                break;
            }
            case R.id.tv_recomend_dialog: {
                mListener.onRecommend(mTag);
                break;
            }
            // Cancel calls no listener method but still reaches the dismiss below.
            case R.id.tv_cancel_dialog: {
                break;
            }
            default:// 其他视图不关闭对话框
                return;
        }
        // Only the five known rows get here, because any other view returned above without closing
        // the dialog.
        dismiss();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public FavoriteTagMenuDialog setOnMenuClickListener(OnMenuClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnMenuClickListener {
        void onEdit(FavoriteTag tag);

        void onDelete(FavoriteTag tag);

        void onDownload(FavoriteTag tag);

        void onRecommend(FavoriteTag tag);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Replaces the tag before showing, so one dialog instance can be reused for each tag in turn.
     */
    public void show(FavoriteTag tag) {
        setTag(tag);
        super.show();
    }

    public void setTag(FavoriteTag mTag) {
        this.mTag = mTag;
    }

}
