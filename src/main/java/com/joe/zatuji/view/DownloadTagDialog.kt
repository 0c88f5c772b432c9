/*
 * Shows a progress dialog that the user cannot dismiss while the images of a favorite tag
 * download. show stores the tag, resets the title to 0 of number and the bar to zero, and wires
 * the cancel button. updateProgress then rebuilds the percentage and the title from that stored
 * tag.
 */
package com.joe.zatuji.view

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.joe.zatuji.R
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.view.base.BaseDialog

class DownloadTagDialog(context: Context) : BaseDialog(context) {
    private lateinit var tag: FavoriteTag

    override fun getLayout(): Int = R.layout.dialog_download_tag
    override fun initView() {
    }

    /**
     * Must be called before updateProgress, because tag is lateinit and unset until here.
     */
    fun show(tag: FavoriteTag, cancel: () -> Unit) {
        this@DownloadTagDialog.tag = tag
        findViewById<TextView>(R.id.tvTitle).text = "${tag.tag}(0/${tag.number})"
        findViewById<ProgressBar>(R.id.pbProgress).progress = 0
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            cancel()
            dismiss()
        }
        // Back presses and outside touches are ignored, so only the cancel button closes the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        show()
    }

    fun updateProgress(downloaded: Int) {
        // Example: 2 of 3 gives 66.67, whose fraction 0.67 exceeds 0.5, so the bar shows 67; an
        // exact .5 rounds down.
        val progress = downloaded * 100f / tag.number
        // round to the nearest whole percent
        val actualProgress = if(progress - progress.toInt() > 0.5) progress.toInt() + 1 else progress.toInt()
        findViewById<ProgressBar>(R.id.pbProgress).progress = actualProgress
        findViewById<TextView>(R.id.tvTitle).text = "${tag.tag}($downloaded/${tag.number})"
    }
}
