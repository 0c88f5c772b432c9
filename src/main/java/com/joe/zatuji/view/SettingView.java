/*
 * The constructor builds the whole row from XML attributes. The label takes all spare width (zero
 * width, weight 1), which pushes the hint and the optional switch to the right edge. The switch
 * exists only when showSwitch is true, so setCheckedImmediately does nothing without it. A switch
 * change is reported with the row's index among its parent's children, so one listener can serve a
 * column of rows.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joe.zatuji.R;

/**
 * A settings row: a label (android:text), a value on the right (android:hint) and, with
 * app:showSwitch, a switch whose changes go to the OnCheckedChangeListener.
 */
public class SettingView extends LinearLayout {

    private final TextView mHint;
    private SwitchCompat mSwitch;
    private OnCheckedChangeListener mListener;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingView);
        TextView label = new TextView(context);
        label.setText(a.getText(R.styleable.SettingView_android_text));
        label.setTextSize(16);
        label.setTextColor(0xFF212121);
        addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mHint = new TextView(context);
        mHint.setText(a.getText(R.styleable.SettingView_android_hint));
        mHint.setTextColor(0xFF757575);
        addView(mHint);
        if (a.getBoolean(R.styleable.SettingView_showSwitch, false)) {
            mSwitch = new SwitchCompat(context);
            mSwitch.setOnCheckedChangeListener((button, checked) -> {
                // The index is read at each change, so it follows rows added or removed before
                // this one; the parent must be a ViewGroup by the time the switch changes.
                if (mListener != null) mListener.onChecked(((ViewGroup) getParent()).indexOfChild(this), button, checked);
            });
            addView(mSwitch);
        }
        // Both texts and the flag are read before recycle; the TypedArray must not be used after
        // it.
        a.recycle();
    }

    public CharSequence getHint() {
        return mHint.getText();
    }

    public void setHint(CharSequence hint) {
        mHint.setText(hint);
    }

    public void setCheckedImmediately(boolean checked) {
        // setChecked fires the change listener when the state actually changes, so a set listener
        // hears this call too.
        if (mSwitch != null) mSwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnCheckedChangeListener {
        /** position is the row's index in its parent */
        void onChecked(int position, CompoundButton buttonView, boolean isChecked);
    }
}
