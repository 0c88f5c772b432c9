/*
 * Tag editor dialog reused for both creating and editing. show resets every field from the given
 * tag, or to blank for null, clears old errors and remembers the tag. complete then checks the
 * input, writes it back and calls onCreate or onUpdate depending on whether a tag was remembered.
 * On edit, the given FavoriteTag object itself is changed before the callback runs.
 */
package com.joe.zatuji.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.joe.zatuji.R;
import com.joe.zatuji.cache.UserKeeper;
import com.joe.zatuji.repo.bean.FavoriteTag;
import com.joe.zatuji.repo.bean.User;
import com.joe.zatuji.view.base.BaseDialog;

/**
 * Creates a tag (show(null)) or edits the given one: name, and a lock with its password.
 */
public class FavoriteTagDialog extends BaseDialog {

    private TextView mTitle;
    private EditText mName;
    private CheckBox mLock;
    private EditText mPwd;
    private FavoriteTag mTag;
    private OnCreateCallBack mCallBack;

    public FavoriteTagDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_favorite_tag;
    }

    @Override
    protected void initView() {
        mTitle = findViewById(R.id.tvTitle);
        mName = findViewById(R.id.etName);
        mLock = findViewById(R.id.cbLock);
        mPwd = findViewById(R.id.etPwd);
        // Checking the box shows the password field and unchecking hides it. setChecked in show
        // triggers this only when the state actually changes.
        mLock.setOnCheckedChangeListener((button, checked) -> mPwd.setVisibility(checked ? View.VISIBLE : View.GONE));
        findViewById(R.id.btnConfirm).setOnClickListener(v -> complete());
    }

    private void complete() {
        // The name is trimmed but the password is kept as typed, so spaces count as password
        // characters.
        String name = mName.getText().toString().trim();
        String pwd = mPwd.getText().toString();
        if (TextUtils.isEmpty(name)) {
            mName.setError(mContext.getString(R.string.tag_name_empty));
            return;
        }
        // A password is required only for a locked tag; an unlocked tag with an empty password
        // passes.
        if (mLock.isChecked() && TextUtils.isEmpty(pwd)) {
            mPwd.setError(mContext.getString(R.string.pwd_empty));
            return;
        }
        // With no remembered tag this is a creation, so the new tag gets the current user's id
        // when someone is logged in. An edit keeps the tag's existing user_id.
        boolean create = mTag == null;
        FavoriteTag tag = create ? new FavoriteTag() : mTag;
        if (create) {
            User user = UserKeeper.INSTANCE.getUser();
            if (user != null) tag.user_id = user.objectId;
        }
        tag.tag = name;
        tag.is_lock = mLock.isChecked();
        // Unlocking clears the password rather than keeping it hidden on the tag.
        tag.pwd = tag.is_lock ? pwd : "";
        // The dialog is dismissed before the callback, and also when no callback is set.
        dismiss();
        if (mCallBack == null) return;
        if (create) mCallBack.onCreate(tag);
        else mCallBack.onUpdate(tag);
    }

    public FavoriteTagDialog setOnCreateCallBack(OnCreateCallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    public void show(FavoriteTag tag) {
        mTag = tag;
        mTitle.setText(tag == null ? R.string.create_tag : R.string.edit_tag);
        mName.setText(tag == null ? "" : tag.tag);
        mLock.setChecked(tag != null && tag.is_lock);
        mPwd.setText(tag == null ? "" : tag.pwd);
        mName.setError(null);
        mPwd.setError(null);
        super.show();
    }

    public interface OnCreateCallBack {
        void onCreate(FavoriteTag tag);

        void onUpdate(FavoriteTag tag);
    }
}
