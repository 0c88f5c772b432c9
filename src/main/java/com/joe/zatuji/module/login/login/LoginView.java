/*
 * Login screen callback that receives the logged-in user.
 */
package com.joe.zatuji.module.login.login;

import com.joe.zatuji.base.BaseView;
import com.joe.zatuji.repo.bean.User;

public interface LoginView extends BaseView {
    void onLoginSuccess(User user);
}
