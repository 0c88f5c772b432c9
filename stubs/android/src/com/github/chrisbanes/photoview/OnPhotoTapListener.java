// Stand-in for PhotoView 2.x: called with the tap's place on the picture, x and y from 0 to 1.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
