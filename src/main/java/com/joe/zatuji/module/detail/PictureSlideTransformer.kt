/*
 * Scales pages beside the centre of a ViewPager down toward 0.75. It then shifts them horizontally
 * toward the centre page to close the gap the shrinking leaves.
 */
package com.joe.zatuji.module.detail

import android.support.v4.view.ViewPager
import android.view.View

class PictureSlideTransformer : ViewPager.PageTransformer {

    private val minScale = 0.75f

    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width
        val pageHeight = page.height
        if (position < -1 || position > 1)
            page.alpha = 1f
        else {

            // Scale is 1 - |position|, clamped at 0.75. For example, position 0.1 gives 0.9 and
            // position 0.5 gives 0.75.
            val scaleFactor = Math.max(minScale, 1 - Math.abs(position))
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            if (position < 0) {
                page.translationX = horzMargin - vertMargin / 2
            } else {
                page.translationX = -horzMargin + vertMargin / 2
            }
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            page.alpha = 1f
        }
    }
}
