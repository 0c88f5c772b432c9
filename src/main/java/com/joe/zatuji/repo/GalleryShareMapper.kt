/*
 * Turns a downloaded image file into a system share: it builds an ACTION_SEND intent carrying the
 * file's FileProvider content URI and the description text, then starts a chooser around that
 * intent from the top activity.
 */
package com.joe.zatuji.repo

import android.content.Intent
import android.support.v4.content.FileProvider
import com.joe.zatuji.R
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.tools.Jumper
import com.privetra.cheetah.core.res.ResGetter
import io.reactivex.functions.Function
import java.io.File

class GalleryShareMapper(private val desc: String) : Function<File, Boolean> {
    override fun apply(t: File): Boolean {
        return shareImage(t)
    }

    private fun shareImage(file: File): Boolean {
        val jumper = Jumper.make(PackageUtils.getTopActivity(), Intent.ACTION_SEND)
        jumper.intent.type = "image/*"
        jumper.intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PackageUtils.getContext(), ResGetter.string(R.string.photo_file_provider), file))
        jumper.putExtra(Intent.EXTRA_TEXT, desc)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The chooser wraps the send intent, and both carry FLAG_ACTIVITY_NEW_TASK; true is
        // returned once start returns without throwing.
        Jumper.make(PackageUtils.getTopActivity(), Intent.createChooser(jumper.intent, "分享至").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).start()
        return true
    }
}
