/*
 * Drives the favorite-tags screen: it loads the signed-in user's tags from FavoriteTagRepository
 * and runs create, update, delete, publish and bulk-download actions on them. Each successful
 * change shows a toast and reloads the whole list with loadData(false). Login, logout and
 * tag-update events, subscribed in onStart, also trigger a reload, and login and logout also
 * toggle editing. Every subscription joins the shared disposable set, and the download one is also
 * kept in downloadDisposable so cancelDownload can stop it alone. TagDownloadMapper streams
 * progress as integers, which the subscriber turns into start, count and finish calls on the view.
 */
package com.joe.zatuji.module.favorite

import android.arch.lifecycle.LifecycleOwner
import android.os.Bundle
import android.os.Environment
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.event.LogoutEvent
import com.joe.zatuji.event.LoginEvent
import com.joe.zatuji.event.TagUpdateEvent
import com.joe.zatuji.helper.ImageSaver
import com.joe.zatuji.repo.FavoriteTagRepository
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.Gallery
import com.joe.zatuji.repo.bean.request.TagUpdateParams
import com.privetra.cheetah.core.async.builder.BuilderFactory
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.tools.decodeURL
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.io.File
import java.io.IOException

class FavoriteTagPresenter(view: FavoriteView) : BasePicListPresenter<FavoriteView>(view) {

    private val repository = FavoriteTagRepository()
    private var downloadDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun onStart(owner: LifecycleOwner) {
        eventBus().subscribe(LoginEvent::class.java) {
            loadData(false)
            view?.setEditable(true)
        }
        eventBus().subscribe(LogoutEvent::class.java) {
            loadData(false)
            view?.setEditable(false)
        }
        eventBus().subscribe(TagUpdateEvent::class.java) {
            loadData(false)
        }
    }

    /**
     * isLoadMore is not read, so each call requests the full tag list and reports it as a first
     * page. The !! below relies on hasSession meaning a user is stored.
     */
    override fun loadData(isLoadMore: Boolean) {
        if (!UserKeeper.hasSession()) {
            showEmpty()
            return
        }

        addDisposable(repository.loadUserTags(UserKeeper.user!!.objectId)
                .subscribe({onDataLoaded(it, false)}, {onLoadError(it, false)}))

    }


    override fun onSaveState(outState: Bundle?) {
    }

    /**
     * Without a session it shows the not-logged-in toast and sends no request.
     */
    fun createTag(tag: FavoriteTag) {
        if (!UserKeeper.hasSession()) {
            view?.showToast(ResGetter.string(R.string.hint_not_login))
            return
        }
        view?.showError(ResGetter.string(R.string.in_create_tag))
        addDisposable(repository.createTag(tag)
                .subscribe({
                    view?.showToast(ResGetter.string(R.string.create_tag_success))
                    loadData(false)
                }, {handleError(it)}))
    }

    fun updateTag(tag: FavoriteTag) {
        view?.showError(ResGetter.string(R.string.in_update_tag))
        // Only the lock flag, name and password go into the update params, and the tag's other
        // fields are not sent.
        addDisposable(repository.updateTag(objectId = tag.objectId,
                tag = TagUpdateParams(isLock = tag.is_lock, tag = tag.tag, pwd = tag.pwd))
                .subscribe({
                    view?.showToast(ResGetter.string(R.string.update_tag_success))
                    loadData(false)
                }, {handleError(it)}))
    }

    fun deleteTag(tag: FavoriteTag) {
        view?.showError(ResGetter.string(R.string.in_delete_tag))
        addDisposable(repository.deleteTag(tag)
                .subscribe({
                    view?.showToast(ResGetter.string(R.string.delete_tag_success))
                    loadData(false)
                }, {handleError(it)}))
    }

    fun downloadTagPictures(tag: FavoriteTag) {
        view?.showError(ResGetter.string(R.string.in_get_tag_info))

        // The tag's number and 0 are passed along with its id. Once the image list arrives,
        // doOnSuccess hides the loading state before the mapper starts writing files.
        val disposable = repository.loadTagImages(tag.objectId, tag.number, 0)
                .doOnSuccess { view?.hideLoading() }
                .toObservable()
                .flatMap(TagDownloadMapper(tag))
                .toFlowable(BackpressureStrategy.BUFFER)
                .subscribe({
                    // The mapper emits 0 only at the start, -1 only at the end and positive counts
                    // in between. For example, three pictures give 0, 1, 2, 3, -1.
                    if (it == 0) {
                        view?.showDownload(tag)
                    } else if (it == -1) {
                        view?.hideProgress()
                    } else {
                        view?.showCount(it)
                    }
                }, {handleError(it)})
        // Kept separately so cancelDownload can cancel only the download. It is also added to the
        // shared set for teardown.
        this.downloadDisposable = disposable
        addDisposable(disposable)
    }

    fun publishTag(tag: FavoriteTag) {
        view?.showError(ResGetter.string(R.string.in_publish))
        // Publishing sends the current user's nickname and avatar with the tag. If UserKeeper.user
        // is null, both values are sent as null.
        addDisposable(repository.updateTag(tag.objectId, TagUpdateParams(publish = true, userName = UserKeeper.user?.nickname, userAvatar = UserKeeper.user?.avatar))
                .subscribe({
                    view?.showToast(ResGetter.string(R.string.publish_success))
                    loadData(false)
                }, {handleError(it)}))
    }

    fun cancelDownload() {
        // The mapper loop checks isDisposed before each picture, so disposing stops it before the
        // next picture, not in the middle of one.
        downloadDisposable?.dispose()
    }

    private class TagDownloadMapper(val tag: FavoriteTag) : Function<List<Gallery>, Observable<Int>> {

        // Emits 0 on start, the running count after each picture, and -1 at the end.
        override fun apply(list: List<Gallery>): Observable<Int> {
            return Observable.create<Int> {
                var count = 0
                it.onNext(count)
                // A tag with an empty name uses its objectId as the folder name.
                val dirName = if (tag.tag.isEmpty()) tag.objectId else tag.tag
                val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val dir = baseDir.toString() + "/" +
                        dirName

                // A folder name that resolves outside the public Pictures folder throws here, and
                // the error reaches handleError through the subscriber.
                if (!isInside(baseDir, File(dir))) {
                    throw IOException("Invalid tag directory: $dirName")
                }

                if (!File(dir).exists()) {
                    File(dir).mkdirs()
                }
                for (gallery in list) {
                    if (it.isDisposed) {
                        break
                    }
                    // The count rises even when the file already exists and is skipped, so
                    // progress counts pictures handled, not pictures downloaded.
                    count++
                    val file = dir + "/" + decodeURL(gallery.img_url) + "." + if (gallery.isGif) {
                        "gif"
                    } else {
                        "jpg"
                    }
                    if (isInside(File(dir), File(file)) && !File(file).exists()) {
                        ImageSaver.downloadImage(gallery.img_url, file)
                    }
                    it.onNext(count)
                }
                it.onNext(-1)

            }.compose(BuilderFactory.create())
        }

        /**
         * Compares canonical paths, which resolve dot segments and links. Appending the separator
         * keeps a sibling such as Pictures2 from matching Pictures, and it also rejects the base
         * folder itself.
         */
        private fun isInside(base: File, target: File): Boolean {
            val basePath = base.canonicalPath
            val targetPath = target.canonicalPath
            return targetPath.startsWith(basePath + File.separator)
        }
    }
}
