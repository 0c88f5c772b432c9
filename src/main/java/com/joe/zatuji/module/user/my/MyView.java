package com.joe.zatuji.module.user.my;

import com.joe.zatuji.base.BaseView;

/**
 * Own-profile screen: it shows the nickname and reacts once logout completes.
 */
public interface MyView extends BaseView{
    void showNickname(String nickname);

    void onLogout();
}
