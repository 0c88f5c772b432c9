/*
 * Dialog with three password fields. The button neither trims, checks nor dismisses. The listener
 * therefore receives the raw text together with the dialog, which it closes once it has judged the
 * input. Without a listener the button does nothing.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.widget.EditText;

import com.joe.zatuji.R;
import com.joe.zatuji.view.base.BaseDialog;

/**
 * Old, new and repeated password; confirm hands all three to the listener, which checks them.
 */
public class ChangePwdDialog extends BaseDialog {

    private EditText mOld;
    private EditText mNew;
    private EditText mConfirm;
    private OnCompleteListener mListener;

    public ChangePwdDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_change_pwd;
    }

    @Override
    protected void initView() {
        mOld = findViewById(R.id.etOldPwd);
        mNew = findViewById(R.id.etNewPwd);
        mConfirm = findViewById(R.id.etConfirmPwd);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            if (mListener != null) mListener.onComplete(mOld.getText().toString(),
                    mNew.getText().toString(), mConfirm.getText().toString(), this);
        });
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public ChangePwdDialog setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
        return this;
    }

    public interface OnCompleteListener {
        void onComplete(String oldPwd, String newPwd, String confirmPwd, ChangePwdDialog dialog);
    }
}
