/*
 * show(tag, state) stores both, empties the field and its error, then opens the dialog; initView
 * has already bound the field from the shared input layout and masked it as a password. On confirm
 * the typed text must equal the tag's pwd exactly, case included; otherwise the error sits on the
 * field and the dialog stays up.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.joe.zatuji.R;
import com.joe.zatuji.repo.bean.FavoriteTag;
import com.joe.zatuji.view.base.BaseDialog;

/**
 * Asks for a locked tag's password; a match closes it and calls back with the caller's state.
 */
public class LockTagDialog extends BaseDialog {

    private EditText mPwd;
    private FavoriteTag mTag;
    private int mState;
    private OnPwdListener mListener;

    public LockTagDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_input;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.input_tag_pwd);
        mPwd = findViewById(R.id.etInput);
        mPwd.setHint(R.string.password);
        mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            // A confirm before show has set a tag is ignored.
            if (mTag == null) return;
            // An empty entry matches only an empty pwd; a null pwd never matches, since
            // equals(null) is false.
            if (!mPwd.getText().toString().equals(mTag.pwd)) {
                mPwd.setError(mContext.getString(R.string.pwd_wrong));
                return;
            }
            dismiss();
            if (mListener != null) mListener.onPwdSuccess(mTag, mState);
        });
    }

    public LockTagDialog setOnPwdListener(OnPwdListener listener) {
        this.mListener = listener;
        return this;
    }

    public void show(FavoriteTag tag, int state) {
        mTag = tag;
        mState = state;
        // Each showing starts blank, so a wrong try and its error from an earlier showing do not
        // linger.
        mPwd.setText("");
        mPwd.setError(null);
        super.show();
    }

    public interface OnPwdListener {
        void onPwdSuccess(FavoriteTag tag, int state);
    }
}
