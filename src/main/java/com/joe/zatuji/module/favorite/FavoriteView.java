/*
 * View callbacks for the favorites screen on top of the staggered list.
 */
package com.joe.zatuji.module.favorite;

import com.joe.zatuji.base.staggered.StaggeredView;
import com.joe.zatuji.repo.bean.FavoriteTag;

public interface FavoriteView extends StaggeredView {
    void showDownload(FavoriteTag tag);

    void hideProgress();

    void setEditable(boolean editable);

    void showCount(int count);
}
