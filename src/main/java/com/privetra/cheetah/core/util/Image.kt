package com.privetra.cheetah.core.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.bumptech.glide.RequestBuilder

/**
 * Sets a light grey placeholder and a dark grey error image on this builder itself.
 */
fun <T> RequestBuilder<T>.applyDefaults(): RequestBuilder<T> =
        placeholder(ColorDrawable(Color.LTGRAY)).error(ColorDrawable(Color.DKGRAY))
