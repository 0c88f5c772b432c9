/*
 * Fetches platform system services from a Context and casts them to their manager types. The casts
 * are to nullable types, so a null result from getSystemService comes back as null instead of
 * throwing.
 */
package com.privetra.cheetah.core.util

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Context.getInputMethodManager(): InputMethodManager? {
    return this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
}

fun Context.getNotificationManager(): NotificationManager? {
    return this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
}

/**
 * Suppresses the lint check on this cast of the wallpaper service.
 */
@SuppressLint("ServiceCast")
fun Context.getWallpaperManager(): WallpaperManager? {
    return this.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager?
}
