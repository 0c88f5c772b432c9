/*
 * Extensions on Context: screen size reads the receiver's own display metrics, while the dp and
 * version helpers use the receiver only for the default package name and go through DensityUtil
 * and PackageUtils.
 */
package com.privetra.cheetah.core.util

import android.content.Context
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.tools.DensityUtil

fun Context.getScreenWidth(): Int = this.resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = this.resources.displayMetrics.heightPixels

fun Context.toDisplayPixels(dp: Int): Int {
    // The receiver is not used: the density comes from PackageUtils' context.
    return DensityUtil.toPixels(dp)
}

/**
 * Defaults to this app's own package; pass another name to query that package.
 */
fun Context.getVersionCode(pkgName: String = this.packageName): Int {
    return PackageUtils.getVersionCode(pkgName)
}

fun Context.getVersionName(pkgName: String = this.packageName): String {
    return PackageUtils.getVersionName(pkgName)
}
