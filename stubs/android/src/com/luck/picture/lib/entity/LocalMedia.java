// Stand-in for PictureSelector 2.x: one picked picture, with its compressed copy.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /** A JPEG copy in the cache folder; null when the picture could not be read. */
    public String getCompressPath() {
        return compressPath;
    }
}
