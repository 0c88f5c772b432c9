/*
 * Shows a titleless loading dialog whose message is set at construction and can be changed later.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.joe.zatuji.R;
import com.joe.zatuji.view.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private TextView mMsg;

    public LoadingDialog(Context context, String str) {
        super(context);
        // mMsg is assigned only in initView, so this line relies on the super constructor having
        // already run initView.
        mMsg.setText(str);
    }

    @Override
    protected void initView() {
        mMsg = findViewById(R.id.tv_loading_dialog);
    }

    @Override
    protected int getLayout() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return R.layout.dialog_loading;
    }

    public void setMessage(String msg) {
        mMsg.setText(msg);
    }
}
