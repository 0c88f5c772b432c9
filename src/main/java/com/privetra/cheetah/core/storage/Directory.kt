/*
 * An existing path, even one that is a file, is left untouched.
 */
package com.privetra.cheetah.core.storage

import java.io.File

/**
 * Creates the directory and its missing parents when it does not exist.
 */
fun ensureDirectory(dir: File) {
    if (!dir.exists()) {
        dir.mkdirs()
    }
}
