package com.joe.zatuji.base.staggered;

import com.joe.zatuji.base.BaseView;

import java.util.List;

/**
 * Common view interface extending {@link BaseView} with more methods
 */
public interface StaggeredView extends BaseView {

    void showItems(List<?> items);

    void setLoading(boolean loading);

    void showPage(int page);

    void refresh();

    void loadMore();

    /**
     * The arguments are the first and last visible item positions, in that order.
     */
    void notifyRangeChanged(int firstVisible, int lastVisible);
}
