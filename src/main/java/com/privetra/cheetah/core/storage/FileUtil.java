/*
 * Delegates to Md5Util, so equal paths always give the same 32-character name.
 */
package com.privetra.cheetah.core.storage;

import com.privetra.cheetah.core.utils.Md5Util;

public class FileUtil {

    /**
     * A name safe for an upload: the MD5 of the path, in lower-case hex.
     */
    public static String encode(String path) {
        return Md5Util.toMd5(path);
    }
}
