/*
 * Holds the items and paging state for a picture list and tells a StaggeredView what to show.
 * refresh and loadMore refuse to overlap while loading is set, lock the view with
 * setLoading(false), and call the subclass's loadData. The subclass must then report back through
 * onDataLoaded or onLoadError, which clear loading and hide the spinners. An empty first page is
 * shown as a single Empty item and ends paging. Event bus subscriptions let other screens request
 * more pages for this presenter and ask it to scroll to a position.
 */
package com.joe.zatuji.base.staggered

import android.arch.lifecycle.LifecycleOwner
import com.joe.zatuji.R
import com.joe.zatuji.base.BasePresenter
import com.joe.zatuji.event.PictureDetailQuitEvent
import com.joe.zatuji.event.PictureLoadMoreEvent
import com.joe.zatuji.exception.NoMoreDataException
import com.joe.zatuji.repo.bean.Empty
import com.joe.zatuji.repo.bean.LoadMore
import com.privetra.cheetah.core.res.ResGetter
import io.reactivex.functions.Consumer

abstract class BasePicListPresenter<T : StaggeredView> constructor(view: T) : BasePresenter<T>(view) {

    /**
     * Counts successful loads: refresh sets it to 0, the first page makes it 1 and each append
     * adds one.
     */
    protected var page: Int = 0
    private var reachedEnd = false
    private var loading = false

    // the page size
    protected val TAKE = "12"

    protected var items = mutableListOf<Any>()
        private set

    private fun resetPaging() {
        page = 0
        reachedEnd = false
    }

    protected fun onLoadError(error: Throwable, loadMore: Boolean) {
        loading = false
        view?.hideLoading()
        // showEmpty sets reachedEnd, so after this only refresh restarts paging, even though the
        // view is told below that it can load.
        if (!loadMore && items.isEmpty()) {
            showEmpty()
        }

        // The end of the data is reported this way rather than as a failure.
        if (error is NoMoreDataException) {
            markNoMoreData()
            return
        }

        // Other errors leave paging open, so a later scroll retries the page.
        view?.setLoading(true)
        view?.showError(ResGetter.string(R.string.load_data_failed))
    }

    private fun markNoMoreData() {
        view?.setLoading(false)
        view?.showError(ResGetter.string(R.string.no_more_data))
        reachedEnd = true
    }

    protected fun onDataLoaded(result: List<Any>, loadMore: Boolean) {
        loading = false
        view?.hideLoading()
        if (loadMore) {
            if (result.isEmpty()) {
                markNoMoreData()
                return
            } else {
                // With 12 items shown and 12 new results, the view is told to insert the range
                // (12, 12).
                val oldSize = items.size

                page++
                items.addAll(result)
                view?.notifyRangeChanged(oldSize, result.size)
                eventBus().post(PictureLoadMoreEvent(this@BasePicListPresenter, false))
            }
        } else {
            if (result.isEmpty() && items.isEmpty()) {
                showEmpty()
            } else {
                page++
                items.clear()
                items = result.toMutableList()
                view?.showItems(items)
            }
        }
        // Reached only on success paths, because markNoMoreData returns earlier and leaves the
        // view locked.
        view?.setLoading(true)
    }

    abstract fun loadData(loadMore: Boolean)

    /**
     * Bounds-checked, so positions past the items, such as a footer row, get span 1.
     */
    fun isEmptyItem(position: Int) = items.isNotEmpty() && position < items.size && items[position] is Empty

    // the trailing load-more footer is not part of the pictures
    val displayItems get() = when {
        items.isEmpty() -> items
        items[0] is Empty -> items

        // With 12 pictures plus a LoadMore item this gives a new list of 12, copied rather than a
        // view backed by items.
        items.last() is LoadMore ->
            items.subList(0, items.lastIndex).toMutableList()

        else -> items
    }

    /**
     * reachedEnd is cleared here, which is the only way to page again after the end or after an
     * Empty placeholder.
     */
    fun refresh() {
        if (loading) return

        view?.setLoading(false)
        resetPaging()
        loading = true
        loadData(false)
    }

    fun loadMore() {
        // reachedEnd is checked before loading, so after the end no new load starts and the view
        // stays locked.
        if (reachedEnd) return
        if (loading) return

        view?.setLoading(false)
        loading = true
        view?.loadMore()
        loadData(true)
    }

    /**
     * The list is replaced by a single Empty item and reachedEnd is set, so loadMore does nothing
     * until the next refresh.
     */
    protected fun showEmpty() {
        resetPaging()
        loading = false
        view?.hideLoading()
        items.clear()
        items.add(Empty())
        reachedEnd = true
        view?.showItems(items)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Both subscriptions compare the event's host with this presenter, so several lists can
        // share the bus.
        eventBus().subscribe(PictureLoadMoreEvent::class.java, Consumer<PictureLoadMoreEvent> { event ->
            if (this@BasePicListPresenter == event.host && event.isRequest)
                loadMore()
        })

        eventBus().subscribe(PictureDetailQuitEvent::class.java, Consumer<PictureDetailQuitEvent> { event ->
            if (this@BasePicListPresenter == event.host && event.pos >= 0) {
                view?.showPage(event.pos)
            }
        })
    }
}
