/*
 * Reusable single-line input dialog that the caller retitles before each use. Confirm neither
 * checks the text nor closes the dialog, so the listener receives the text with the dialog and
 * decides both. Because the dialog is reused, the old text stays until clearInput is called.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.joe.zatuji.R;
import com.joe.zatuji.view.base.BaseDialog;

/**
 * A title, one line of input and a confirm button; confirm hands the text to the listener.
 */
public class InputDialog extends BaseDialog {

    private TextView mTitle;
    private EditText mInput;
    private OnCompleteListener mListener;
    private int type; // set by the caller to tell its inputs apart

    public InputDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_input;
    }

    @Override
    protected void initView() {
        mTitle = findViewById(R.id.tvTitle);
        mInput = findViewById(R.id.etInput);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            if (mListener != null) mListener.OnComplete(mInput.getText().toString(), this);
        });
    }

    public InputDialog setOnCompleteListener(OnCompleteListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Uses the views found in initView, so it must be called after they exist.
     */
    public void setTitleAndHint(String title, String hint) {
        mTitle.setText(title);
        mInput.setHint(hint);
    }

    public void clearInput() {
        mInput.setText("");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public interface OnCompleteListener {
        void OnComplete(String input, InputDialog dialog);
    }
}
