package com.joe.zatuji.module.user.my;

import com.joe.zatuji.base.BaseView;

/**
 * Own-profile screen: it shows the cache size and redraws the user header when the user changes.
 */
public interface MyView extends BaseView{
    void showCacheSize(String cacheSize);

    void refreshUser();
}
