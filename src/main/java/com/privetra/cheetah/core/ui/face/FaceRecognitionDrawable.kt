/*
 * Wraps another drawable and cuts transparent holes in it along the given paths. draw renders the
 * inner drawable into an offscreen layer, clears the path areas with CLEAR, then composites the
 * layer. With no paths the inner drawable is drawn directly. Alpha and the color filter are passed
 * through to the inner drawable.
 */
package com.privetra.cheetah.core.ui.face

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable

class FaceRecognitionDrawable(private val innerDrawable: Drawable) : Drawable() {

    private val srcPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var srcPath: List<Path> = listOf()

    override fun draw(canvas: Canvas) {
        // Bounds are copied on every draw so the inner drawable follows this drawable's size.
        innerDrawable.bounds = this.bounds

        if (srcPath.isEmpty()) {
            innerDrawable.draw(canvas)
            return
        }

        // CLEAR on the real canvas would also erase whatever lies under this drawable; the
        // offscreen layer confines the erasure to the inner drawable's pixels.
        val saveCount = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(),
                srcPaint, Canvas.ALL_SAVE_FLAG)

        innerDrawable.draw(canvas)

        srcPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        srcPath.forEach { canvas.drawPath(it, srcPaint) }
        // The xfermode is reset because the same paint is used to composite the layer at restore.
        srcPaint.xfermode = null

        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        innerDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        innerDrawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = innerDrawable.opacity

    fun setSrcPath(srcPath: List<Path>) {
        this.srcPath = srcPath
        // Under CLEAR the source color does not affect the result; the paint is set to opaque
        // white here.
        srcPaint.color = 0xffffffff.toInt()
    }
}
