/*
 * Sizes and loads grid pictures using integer division throughout. For example, a 1080px-wide
 * screen and a 4000x3000 picture give a column of 540 and a height of 540*3000/4000 = 405. A zero
 * or negative size gives 540x540.
 */
package com.joe.zatuji.helper

import android.widget.ImageView
import com.privetra.cheetah.core.util.getScreenWidth
import com.privetra.cheetah.core.util.loadImage

/**
 * [width, height] of a picture fitted to a half-screen column, keeping its ratio; an unknown size
 * gives a square.
 */
fun calculateSize(view: ImageView, width: Int, height: Int): IntArray {
    val column = view.context.getScreenWidth() / 2
    val fitted = if (width > 0 && height > 0) column * height / width else column
    return intArrayOf(column, fitted)
}

/**
 * Loads the picture at the size calculateSize gave.
 */
fun ImageView.loadPic(url: String, width: Int, height: Int) {
    loadImage(url, width, height)
}
