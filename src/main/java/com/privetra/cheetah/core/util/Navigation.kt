/*
 * Provides extension helpers for view visibility, image loading and activity navigation. loadImage
 * hands any source to ImageLoader, applies its defaults, and resizes only when both sizes are
 * given. The navigation helpers wrap Jumper.make around an activity. The fragment variants return
 * null or do nothing when the fragment has no activity.
 */
package com.privetra.cheetah.core.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.privetra.cheetah.core.tools.Jumper
import com.privetra.cheetah.core.media.image.ImageLoader
import java.io.File

fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

// width and height of -1 keep the loader's own size
fun ImageView.loadImage(source: Any?, width: Int = -1, height: Int = -1) {
    // Each branch makes the same call, and the smart cast only picks which load overload applies,
    // so a null source goes through the else branch.
    val builder = when (source) {
        is String -> ImageLoader.with(context).load(source)
        is File -> ImageLoader.with(context).load(source)
        is Int -> ImageLoader.with(context).load(source)
        is Uri -> ImageLoader.with(context).load(source)
        else -> ImageLoader.with(context).load(source)
    }
    builder.applyDefaults()
    // Both sizes must differ from -1, so passing only one leaves the size unchanged.
    if(width != -1 && height != -1) {
        builder.override(width, height)
    }
    builder.into(this)
}

fun Activity.createJumper(action: String): Jumper {
    return Jumper.make(this, action)
}

fun Activity.jumpForResult(intent: Intent, requestCode: Int) {
    Jumper.make(this, intent).startForResult(requestCode)
}

fun Activity.createClassJumper(target: Class<out Activity>): Jumper {
    return Jumper.make(this, target)
}

fun Fragment.createJumperFromFragment(target: Class<out Activity>): Jumper? {
    return activity?.createClassJumper(target)
}

fun Activity.startActivity(target: Class<out Activity>) {
    Jumper.make(this, target).start()
}

fun Activity.startActivityAndFinish(target: Class<out Activity>) {
    Jumper.make(this, target).start()
    // finish runs after start, so the current activity closes once the next one has been launched.
    finish()
}

fun Fragment.startActivityFromFragment(target: Class<out Activity>) {
    this.activity?.let {
        it.startActivity(target)
    }
}
