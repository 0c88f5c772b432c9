/*
 * Reads a whole file into memory and returns null when the file does not exist or reading fails.
 */
package com.privetra.cheetah.core.util

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

fun File.readBytes(): ByteArray? {
    if (!exists()) {
        return null
    }
    var fis: FileInputStream? = null
    var baos: ByteArrayOutputStream? = null
    try {
        fis = FileInputStream(this)
        baos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        // read returns -1 at end of stream, and each pass writes only the length bytes actually
        // read, so a short final buffer adds no stale bytes.
        var length = fis.read(buffer)
        while (length != -1) {
            baos.write(buffer, 0, length)
            length = fis.read(buffer)
        }
        return baos.toByteArray()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // Errors while closing are only printed, so they never replace the returned bytes.
        try {
            baos?.close()
            fis?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return null
}
