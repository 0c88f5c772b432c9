package com.joe.zatuji.module.login.register;

import com.joe.zatuji.base.BaseView;
import com.joe.zatuji.repo.bean.User;

/**
 * Register screen callbacks: success with the new user, or failure with a message.
 */
public interface RegisterView extends BaseView {
    void onRegisterSuccess(User user);
    void onRegisterFailed(String message);

    void showMessage(String message);
}
