// Stand-in for PictureSelector 2.x: the folder of the compressed copies.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {
    public static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_cache");
    }

    /** Deletes every compressed copy. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = cacheDir(context).listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }
}
