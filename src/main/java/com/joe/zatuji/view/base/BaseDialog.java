/*
 * Dialog base whose constructors set the layout from getLayout and then call initView, initData
 * and initListener in that order, so subclasses only supply these hooks.
 */
package com.joe.zatuji.view.base;

import android.app.Dialog;
import android.content.Context;

import com.joe.zatuji.R;

public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {

        super(context, R.style.dialog_theme);
        mContext = context;
        // These hooks run inside the super constructor call, before any subclass fields are
        // initialized, so they must not rely on them.
        setContentView(getLayout());
        initView();
        initData();
        initListener();

    }

    public BaseDialog(Context context, int themeResId) {

        super(context, themeResId);
        mContext = context;
        setContentView(getLayout());
        initView();
        initData();
        initListener();

    }

    private void initData() {


    }

    protected void initListener() {

    }

    protected abstract void initView();

    protected abstract int getLayout();


}
