// Stand-in for PictureSelector 2.x: the kinds of media to pick (images only).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
