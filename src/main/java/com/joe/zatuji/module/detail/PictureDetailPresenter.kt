/*
 * Drives the picture detail screen's actions on whichever picture PictureDetailManager reports as
 * current: download, wallpaper, collecting into a tag, creating tags, recommending and sharing.
 * Most actions show a progress message through showError, subscribe to a repository call and
 * register the subscription with addDisposable. Failures go to handleError. Paging and teardown
 * talk to the opening screen over the event bus, keyed by the manager's host: onStart shows the
 * list and listens for load-more replies, checkLoadMore posts requests, and onDestroyed posts the
 * final position before resetting the manager.
 */
package com.joe.zatuji.module.detail

import android.arch.lifecycle.LifecycleOwner
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import com.joe.zatuji.R
import com.joe.zatuji.base.BasePresenter
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.event.TagUpdateEvent
import com.joe.zatuji.event.PictureDetailQuitEvent
import com.joe.zatuji.event.PictureLoadMoreEvent
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.FavoriteTagManager
import com.joe.zatuji.repo.RecommendRepository
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.Gallery
import com.joe.zatuji.repo.bean.IDetailPicture
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.readBytes
import com.privetra.cheetah.core.util.getWallpaperManager

class PictureDetailPresenter(view: DetailView) : BasePresenter<DetailView>(view) {
    private val repo = FavoriteTagManager()
    private val recommendRepo = RecommendRepository()

    /**
     * 下载图片
     */
    fun downloadPicture() {
        view?.showError(ResGetter.string(R.string.in_download))
        addDisposable(
            repo.download(PictureDetailManager.getCurrent().picUrl, PictureDetailManager.getCurrent().isGif)
                .subscribe({
                    view?.showToast("下载成功:" + it.path)
                    view?.hideLoading()
                }, { handleError(it) })
        )
    }

    override fun onCreate(bundle: Bundle?) {
    }

    /**
     * 收藏图片
     */
    fun collectPicture(tag: FavoriteTag) {
        view?.showError(ResGetter.string(R.string.in_collect_pic))
        val picture = PictureDetailManager.getCurrent()
        val gallery = Gallery().apply {
            desc = picture.picDesc
            height = picture.picHeight
            width = picture.picWidth
            img_url = picture.picUrl
            type = picture.picType
            thumb = picture.picThumb
        }

        // A true lookup is turned into an ApiResponseException with code 20002. A duplicate
        // therefore skips addGalleryToTag and reaches handleError instead of the success branch.
        addDisposable(repo.isGalleryInTag(gallery, tag).flatMap {
            if (it) {
                //已存在
                throw ApiResponseException(
                    20002,
                    ResGetter.string(R.string.hint_already_in_gallery)
                )
            } else {
                repo.addGalleryToTag(tag, gallery)
            }
        }.subscribe({
            view?.showToast(ResGetter.string(R.string.collect_gallery_success))
            view?.hideLoading()
            // Posting TagUpdateEvent lets other subscribers learn that the tag's contents changed.
            eventBus().post(TagUpdateEvent())
        }, { handleError(it) })
        )
    }

    override fun onSaveState(bundle: Bundle?) {
    }

    fun setAsWallpaper(item: IDetailPicture) {
        view?.showError(ResGetter.string(R.string.in_download))
        // The file is read and decoded to a Bitmap inside map. If readBytes returns null, the !!
        // throws there, and the error callback receives it.
        addDisposable(repo.download(PictureDetailManager.getCurrent().picUrl, PictureDetailManager.getCurrent().isGif)
            .map {
                val bytes = it.readBytes()!!
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
            .subscribe(
                {
                    PackageUtils.getContext().getWallpaperManager()?.setBitmap(it)
                    view?.showToast(ResGetter.string(R.string.waller_success))
                    view?.hideLoading()
                }, { handleError(it) }))
    }

    /**
     * 创建新标签
     */
    fun createTag(tag: FavoriteTag) {
        view?.showError(ResGetter.string(R.string.in_create_tag))
        addDisposable(
            repo.addTag(tag).subscribe({
                view?.hideLoading()
                // The server-assigned objectId is copied onto the tag before collectPicture, so
                // that isGalleryInTag and addGalleryToTag receive the saved tag. Collecting then
                // shows its own progress message.
                tag.objectId = it.objectId
                collectPicture(tag)
            }, { handleError(it) })
        )
    }

    /**
     * 加载tags
     */
    fun loadTags() {
        // hasSession is taken to mean UserKeeper.user is set. The tags for that user's objectId
        // are then passed to showTags.
        if (UserKeeper.hasSession()) {
            view?.showError(ResGetter.string(R.string.hint_get_tags))
            addDisposable(repo.getTags(UserKeeper.user!!.objectId)
                .subscribe({
                    view?.hideLoading()
                    view?.showTags(it)
                }, { handleError(it) })
            )
        } else view?.showToast(ResGetter.string(R.string.hint_not_login))
    }

    fun recommendPicture(reason: String?) {
        // A null or empty reason only shows a toast, which also makes reason!! below non-null.
        if (TextUtils.isEmpty(reason)) view?.showToast(ResGetter.string(R.string.no_recommed_reason))
        else {
            view?.showError(ResGetter.string(R.string.in_recommend))
            val picture = PictureDetailManager.getCurrent()

            addDisposable(
                recommendRepo.recommendPicture(picture, reason!!)
                    .subscribe({
                        view?.showToast(ResGetter.string(R.string.recommend_success))
                        view?.hideLoading()
                        // Only successes are logged to analytics; failures go to handleError
                        // alone.
                        AnalyticsHelper.onEvent("recommend", mapOf("status" to "success"))
                    }, {
                        handleError(it)
                    })
            )
        }
    }

    fun sharePicture() {
        val picture = PictureDetailManager.getCurrent()
        // No progress message is shown, and a successful saveAndShare triggers nothing here. Only
        // errors reach the view, via handleError.
        addDisposable(
            repo.saveAndShare(
                picture.picUrl,
                picture.picDesc,
                picture.isGif
            ).subscribe({
            }, { handleError(it) })
        )
    }

    /**
     * 检查是否需要加载更多数据
     */
    fun checkLoadMore(position: Int) {
        // Posts a load-more request (isRequest true), tagged with the host, when position is
        // within three of the end; for example, index 18 of 20. The reply is handled by the
        // subscription set up in onStart.
        if (PictureDetailManager.isNearEnd(position)) eventBus().post(
            PictureLoadMoreEvent(PictureDetailManager.getHost(), true)
        )
    }

    override fun onDestroyed(owner: LifecycleOwner) {
        super.onDestroyed(owner)
        // This is posted before reset because reset nulls the host and sets position to 0, and
        // those values would otherwise be sent.
        eventBus().post(
            PictureDetailQuitEvent(
                PictureDetailManager.getHost(),
                PictureDetailManager.getPosition()
            )
        )
        PictureDetailManager.reset()
    }

    override fun onStart(owner: LifecycleOwner) {
        // Shows the manager's list at the stored position. The manager is filled by open before
        // the activity starts.
        view?.showPictures(PictureDetailManager.getPictures(), PictureDetailManager.getPosition())
        eventBus().subscribe(PictureLoadMoreEvent::class.java) {
            // Only replies (isRequest false) for this viewer's host refresh the pictures.
            // Requests, including the ones this presenter posts, are ignored.
            if (PictureDetailManager.getHost() == it.host && !it.isRequest)
                view?.refreshPictures()
        }
    }
}
