/*
 * Bottom-sheet style dialog offering actions on one Gallery item. The window spans the full width,
 * is pinned to the bottom with its own animation and has no decor padding. Tapping outside cancels
 * it. show remembers the item, and any button closes the dialog before passing that item to the
 * listener.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.joe.zatuji.R;
import com.joe.zatuji.repo.bean.Gallery;
import com.joe.zatuji.view.base.BaseDialog;

/**
 * Bottom menu for one picture of a tag: recommend, set as cover, remove.
 */
public class GalleryMenuDialog extends BaseDialog implements View.OnClickListener {

    private Gallery mGallery;
    private OnMenuClickListener mListener;

    public GalleryMenuDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
    }

    @Override
    protected int getLayout() {
        // Window.requestFeature throws if called after content has been added, so this must run
        // before the layout is applied.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return R.layout.dialog_gallery_menu;
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        // Without this padding the decor view would inset the content, and the menu would not
        // reach both screen edges even with MATCH_PARENT.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialog_anim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        findViewById(R.id.tv_recommend).setOnClickListener(this);
        findViewById(R.id.tv_front).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        // Every button dismisses first. Cancel has no listener call, so it only closes the dialog.
        dismiss();
        if (mListener == null) return;
        int id = view.getId();
        if (id == R.id.tv_recommend) mListener.onRecommend(mGallery);
        else if (id == R.id.tv_front) mListener.onFront(mGallery);
        else if (id == R.id.tv_delete) mListener.onDelete(mGallery);
    }

    public GalleryMenuDialog setOnMenuClickListener(OnMenuClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public void show(Gallery gallery) {
        mGallery = gallery;
        super.show();
    }

    public interface OnMenuClickListener {
        void onRecommend(Gallery gallery);

        void onFront(Gallery gallery);

        void onDelete(Gallery gallery);
    }
}
