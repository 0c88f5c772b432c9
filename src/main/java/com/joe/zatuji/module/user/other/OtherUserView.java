/*
 * Profile screen callback that displays another user.
 */
package com.joe.zatuji.module.user.other;

import com.joe.zatuji.base.BaseView;
import com.joe.zatuji.repo.bean.User;

public interface OtherUserView extends BaseView {
    void showUser(User user);
}
