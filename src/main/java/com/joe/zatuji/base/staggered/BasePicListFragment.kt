/*
 * Shows a paged picture list in a two-column grid, driven by a presenter through the StaggeredView
 * callbacks. initView registers one binder for the item type and one for the Empty placeholder,
 * attaches the LoadMoreAdapter, and starts a first refresh when the presenter has nothing to show.
 * The presenter then calls showItems to replace the list, notifyRangeChanged for appended pages,
 * setLoading to switch hasMore, and hideLoading to stop both spinners. onLoadMore is called back
 * through the adapter and asks the presenter for the next page only while hasMore is true.
 */
package com.joe.zatuji.base.staggered

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragment
import com.joe.zatuji.module.detail.PictureDetailManager
import com.joe.zatuji.repo.bean.Empty
import com.joe.zatuji.repo.bean.IDetailPicture
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import kotlinx.android.synthetic.main.fragment_staggered_base.*

abstract class BasePicListFragment<T : IDetailPicture> : BaseFragment(),
        StaggeredView,
        LoadMoreHelper.OnLoadMoreListener {

    private val listPresenter by lazy {
        createPresenter()
    }

    // The fragment is passed in as the load-more listener, so scroll-triggered loads come back to
    // onLoadMore.
    protected val adapter by lazy {
        LoadMoreAdapter(this)
    }

    abstract fun getItemClass(): Class<T>

    abstract fun createPresenter(): BasePicListPresenter<StaggeredView>

    abstract fun createItemDelegate(): ItemBinder<T, *>

    override fun initView() {
        adapter.apply {
            register(getItemClass(),
                    createItemDelegate()
                            .setOnItemClickListener { position, item ->
                                onItemClick(position, item)
                            }
                            .setOnItemLongClickListener { position, item ->
                                onItemLongClick(position, item)
                            }
            )
            // The presenter shows an Empty item when there is nothing to list, so it needs a
            // binder of its own.
            register(Empty::class.java, createEmptyDelegate())
        }

        rvPictures.apply {
            layoutManager = createLayoutManager()
            // the empty placeholder spans the whole row of a grid
            (layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // This only applies when a subclass returns a GridLayoutManager; the default
                // staggered layout gets its full width from EmptyViewHolder instead.
                override fun getSpanSize(position: Int) = if (listPresenter.isEmptyItem(position)) 2 else 1
            }
            adapter = this@BasePicListFragment.adapter
            // attachTo also hands the RecyclerView to the adapter's LoadMoreHelper.
            this@BasePicListFragment.adapter.attachTo(this)
        }

        swRefresh?.setOnRefreshListener {
            listPresenter.refresh()
        }

        // The load is skipped when the presenter already holds items, for example when the view is
        // rebuilt for the same fragment instance.
        if (listPresenter.displayItems.isEmpty()) {
            swRefresh?.isRefreshing = true
            listPresenter.refresh()
        }
    }

    protected open fun createEmptyDelegate(): ItemBinder<Empty, *> {
        return EmptyAdapter()
    }

    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    protected open fun onItemClick(position: Int, item: T) {
        // The index is looked up in displayItems, which leaves out the load-more footer, and the
        // presenter is passed as host so that detail events are routed back to it.
        PictureDetailManager.open(listPresenter.displayItems as List<IDetailPicture>,
                listPresenter.displayItems.indexOf(item),
                listPresenter)
    }

    protected open fun onItemLongClick(position: Int, item: T): Boolean {
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_staggered_base

    // Starts true and afterwards follows the presenter's setLoading calls.
    private var hasMore = true

    override fun onLoadMore() {
        if (hasMore) {
            listPresenter.loadMore()
        } else {
            // Once paging has ended, the footer is removed instead of another page being
            // requested.
            adapter.refresh()
        }
    }

    override fun refresh() {
        adapter.notifyDataSetChanged()
    }

    override fun showItems(items: List<*>) {
        adapter.setItems(items)
        refresh()
    }

    override fun loadMore() {
        pbLoading?.setVisible()
    }

    // The presenter sets this false before each load and after the end is reached, and true after
    // any other load, failed or not.
    override fun setLoading(canLoad: Boolean) {
        hasMore = canLoad
    }

    override fun hideLoading() {
        super.hideLoading()
        // The load-more footer is removed after every finished load, whether it succeeded or
        // failed.
        adapter.refresh()
        swRefresh?.isRefreshing = false
        pbLoading?.setGone()
    }

    override fun notifyRangeChanged(start: Int, count: Int) {
        // The presenter passes the old list size as start, so only the appended rows are inserted.
        adapter.notifyItemRangeInserted(start, count)
    }

    override fun showPage(pos: Int) {
        rvPictures.scrollToPosition(pos)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
