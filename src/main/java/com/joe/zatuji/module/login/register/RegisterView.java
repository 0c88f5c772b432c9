package com.joe.zatuji.module.login.register;

import com.joe.zatuji.base.BaseView;
import com.joe.zatuji.repo.bean.User;

/**
 * Register screen callbacks: the uploaded avatar, the confirmation before registering, and
 * success with the new user.
 */
public interface RegisterView extends BaseView {
    void onRegisterSuccess(User user);
    void onAvatarUploaded(String url);

    void confirmRegister(String email);
}
