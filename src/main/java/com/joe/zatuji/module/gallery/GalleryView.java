package com.joe.zatuji.module.gallery;

import com.joe.zatuji.base.staggered.StaggeredView;

/**
 * Staggered gallery screen; showPictureRemoved receives the removed position and the new title.
 */
public interface GalleryView extends StaggeredView {
    void showPictureRemoved(int position, String title);

    void onPublished();
}
