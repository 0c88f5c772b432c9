// Stand-in for PictureSelector 2.x: request code and selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int CHOOSE_REQUEST = 0x7e10;
}
