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
     * The arguments are the position of the first new item and the number of new items.
     */
    void notifyRangeChanged(int start, int count);
}
