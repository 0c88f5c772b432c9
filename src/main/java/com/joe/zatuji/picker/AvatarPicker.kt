/*
 * Wraps two image libraries: PictureSelector chooses one compressed image from the gallery, and
 * Glide draws a detail picture into a zoomable PhotoView. The two show overloads differ only in
 * the caller type, so the result returns to whichever activity or fragment started the pick.
 * loadPicture turns Glide's request listener into two plain callbacks through the private notify
 * extension.
 */
package com.joe.zatuji.picker

import android.app.Activity
import android.support.v4.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.joe.zatuji.repo.bean.IDetailPicture
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Picks one image (compressed) for an avatar, and loads a full picture into the detail pager.
 * The pick comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
 */
object AvatarPicker {

    fun show(activity: Activity) {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE).compress(true).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun show(fragment: Fragment) {
        PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE).compress(true).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * onSuccess runs once the picture shows, onFailure when it cannot be loaded; a gif plays as a gif.
     */
    fun loadPicture(view: PhotoView, picture: IDetailPicture, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // Glide.with(view) ties the request to the lifecycle of the view's host, so the request is
        // cleared when that host is destroyed.
        val manager = Glide.with(view)
        if (picture.isGif) manager.asGif().load(picture.picUrl).notify(onSuccess, onFailure).into(view)
        else manager.load(picture.picUrl).notify(onSuccess, onFailure).into(view)
    }

    /**
     * Both callbacks return false so that Glide still sets the image or error drawable on the
     * target itself; returning true would leave that job to the callback.
     */
    private fun <T> RequestBuilder<T>.notify(onSuccess: () -> Unit, onFailure: () -> Unit) = listener(object : RequestListener<T> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
            onFailure()
            return false
        }

        override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            onSuccess()
            return false
        }
    })
}
