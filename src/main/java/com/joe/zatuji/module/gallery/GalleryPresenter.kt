/*
 * Holds the open tag and runs the gallery's remote actions through FavoriteTagRepository and
 * RecommendRepository. Each action first shows a progress text through showError. It then
 * registers its subscription with addDisposable and sends failures to handleError. On success,
 * setFront and delete post TagUpdateEvent for other screens. delete also trims the local list and
 * the tag's count, and publish marks the tag published and reloads. Recommending takes two calls:
 * setPicture stores a picture, then recommend(input) sends it with the reason.
 */
package com.joe.zatuji.module.gallery

import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.event.TagUpdateEvent
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.FavoriteTagRepository
import com.joe.zatuji.repo.RecommendRepository
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.Gallery
import com.joe.zatuji.repo.bean.IDetailPicture
import com.joe.zatuji.repo.bean.request.TagUpdateParams
import com.privetra.cheetah.core.res.ResGetter
import io.reactivex.functions.Consumer

class GalleryPresenter(view: GalleryView) : BasePicListPresenter<GalleryView>(view) {

    private val repository = FavoriteTagRepository()
    private val recommendRepository = RecommendRepository()
    /**
     * Must be set by the fragment's initData before any load or action; reading it earlier
     * throws.
     */
    lateinit var tag: FavoriteTag
    /**
     * The picture stored by setPicture; it stays until replaced, and recommend does nothing while
     * it is null.
     */
    private var pendingPicture: IDetailPicture? = null


    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun onSaveState(outState: Bundle?) {

    }

    fun setFront(gallery: Gallery) {
        // The progress text goes through showError, and the success branch calls hideLoading.
        view?.showError(ResGetter.string(R.string.in_set_front))
        addDisposable(repository.updateTagUrl(tag.objectId, gallery.img_url)
                .subscribe(Consumer {
                    view?.hideLoading()
                    view?.showToast(ResGetter.string(R.string.set_success))
                    eventBus().post(TagUpdateEvent())
                }, Consumer { e -> handleError(e) })
        )

    }

    fun delete(gallery: Gallery) {
        view?.showError(ResGetter.string(R.string.in_remove_gallery))
        addDisposable(repository.removeImageFromTag(tag, gallery.objectId)
                .subscribe(Consumer {
                    view?.hideLoading()
                    view?.showToast(ResGetter.string(R.string.delete_success))
                    eventBus().post(TagUpdateEvent())
                    // The index must be read before remove; with items [a, b, c], deleting b gives
                    // index 1, leaves [a, c], and turns "cats(12)" into "cats(11)".
                    val index = items.indexOf(gallery)
                    items.remove(gallery)
                    tag.number--
                    view?.showPictureRemoved(index, "${tag.tag}(${tag.number})")
                }, Consumer {
                    handleError(it)
                })
        )

    }

    fun publish() {
        view?.showError(ResGetter.string(R.string.in_publish))
        addDisposable(repository.updateTag(tag.objectId, TagUpdateParams(publish = true,
                userName = UserKeeper.user?.nickname,
                userAvatar = UserKeeper.user?.avatar))
                .subscribe(Consumer {
                    view?.showToast(ResGetter.string(R.string.publish_success))
                    // Setting the local flag keeps this tag in step with the server without
                    // refetching it.
                    tag.publish = true
                    view?.onPublished()
                    // Reloads from offset 0, since false means a fresh load rather than paging.
                    loadData(false)
                }, Consumer {
                    handleError(it)
                })
        )
    }

    fun setPicture(picture: IDetailPicture?) {
        pendingPicture = picture
    }

    fun recommend(input: String) {
        // An empty reason only toasts; the dialog has already closed, so the user must reopen it.
        if (input.isEmpty()) {
            view?.showToast(ResGetter.string(R.string.no_recommed_reason))
            return
        }
        // With no picture stored, the call returns silently, and no progress text is shown.
        val picture = pendingPicture ?: return
        view?.showError(ResGetter.string(R.string.in_recommend))
        addDisposable(recommendRepository.recommendPicture(picture, input)
                .subscribe(Consumer {
                    view?.showToast(ResGetter.string(R.string.recommend_success))
                    view?.hideLoading()
                    AnalyticsHelper.onEvent("recommend", mapOf("status" to "success"))
                }, Consumer {
                    handleError(it)
                })
        )

    }

    override fun loadData(isLoadMore: Boolean) {
        // Offset for paging, never beyond the items already shown
        val skip: Int = if (isLoadMore) {
            (page * TAKE.toInt()).let {
                // Example: page 2 with TAKE 20 gives 40; if only 35 items are displayed, skip
                // is 35.
                if (it > displayItems.size) {
                    displayItems.size
                } else {
                    it
                }
            }
        } else {
            0
        }
        // Asks for TAKE images starting at skip, and passes the same isLoadMore on to the result
        // handlers.
        addDisposable(repository.loadTagImages(tag.objectId, TAKE.toInt(), skip)
                .subscribe(Consumer {
                    onDataLoaded(it, isLoadMore)
                }, Consumer {
                    onLoadError(it, isLoadMore)
                }))
    }


}
