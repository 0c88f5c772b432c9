/*
 * A plain stream copy in 8 KiB chunks.
 */
package com.privetra.cheetah.core.storage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

    /**
     * Copies src over dst; false when either cannot be opened or a read or write fails.
     */
    public static boolean copyFile(String src, String dst) {
        // try-with-resources closes both streams even when the copy fails; a missing dst is
        // created and an existing one truncated.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of file and may fill less than the buffer, so only length
            // bytes are written.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
