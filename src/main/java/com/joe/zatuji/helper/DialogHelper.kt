/*
 * Builds alert dialogs on the top activity that cannot be cancelled. Caller callbacks decide, by
 * their Boolean result, whether a button click closes the dialog. Buttons are first added with
 * null listeners, and their click listeners are set only after show(), since getButton returns the
 * buttons only once the dialog is shown.
 */
package com.joe.zatuji.helper

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.joe.zatuji.R
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.res.ResGetter

object DialogHelper {

    fun showConfirm(title: String, content: String, confirm: (DialogInterface) -> Boolean = { true }) {
        val builder = AlertDialog.Builder(PackageUtils.getTopActivity())

        builder.setTitle(title)
        builder.setMessage(content)
        builder.setPositiveButton(ResGetter.string(R.string.i_know), null)
        // Back and outside taps cannot close it, so a callback returning true is the only way out.
        builder.setCancelable(false)

        // The button's own listener replaces the one that always dismisses, so confirm decides.
        val dialog = builder.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (confirm(dialog)) dialog.dismiss()
        }
    }

    fun showConfirmWithCancel(title: String, content: String, confirm: (DialogInterface) -> Boolean = { true }, cancel: () -> Boolean = { true }) {
        val builder = AlertDialog.Builder(PackageUtils.getTopActivity())

        builder.setTitle(title)
        builder.setMessage(content)
        builder.setPositiveButton(ResGetter.string(R.string.confirm), null)
        builder.setCancelable(false)

        // The cancel callback gets no dialog; returning false keeps the dialog open.
        builder.setNegativeButton(ResGetter.string(R.string.cancel), null)

        val dialog = builder.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (confirm(dialog)) dialog.dismiss()
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            if (cancel()) dialog.dismiss()
        }
    }
}
