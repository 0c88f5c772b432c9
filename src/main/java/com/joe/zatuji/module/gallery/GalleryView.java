package com.joe.zatuji.module.gallery;

import com.joe.zatuji.base.staggered.StaggeredView;

/**
 * Staggered gallery screen; showPicture receives the count and the tag name.
 */
public interface GalleryView extends StaggeredView {
    void showPicture(int count, String tagName);

    void hideProgress();
}
