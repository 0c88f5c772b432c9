// Stand-in for PhotoView 2.x: called for a tap that lands outside the drawn picture.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView view);
}
