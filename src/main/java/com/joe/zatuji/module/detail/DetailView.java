/*
 * Callbacks for a detail screen: show favorite tags, show pictures opened at a given position, and
 * refresh the pictures.
 */
package com.joe.zatuji.module.detail;

import com.joe.zatuji.base.BaseView;
import com.joe.zatuji.repo.bean.FavoriteTag;
import com.joe.zatuji.repo.bean.IDetailPicture;

import java.util.List;

public interface DetailView extends BaseView {

    void showTags(List<? extends FavoriteTag> tags);

    void showPictures(List<? extends IDetailPicture> pictures, int position);

    void refreshPictures();

}
