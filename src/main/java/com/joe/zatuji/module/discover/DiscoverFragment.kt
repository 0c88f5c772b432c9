/*
 * Shows the pictures of one discover tag in a grid and sends taps to the detail and collection
 * screens. The pager creates it with currentTag already set. applyCurrentTag copies that tag into
 * DiscoverPresenter. initView registers one adapter delegate per item type, sets up the grid and
 * swipe refresh, and starts the first load if the presenter holds no items. Views are looked up
 * once through viewCache, which onDestroyView empties.
 */
package com.joe.zatuji.module.discover

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.PicAdapter
import com.joe.zatuji.base.staggered.UnSplashPhotoAdapter
import com.joe.zatuji.module.collections.CollectionsActivity
import com.joe.zatuji.module.detail.PictureDetailManager
import com.joe.zatuji.repo.bean.Empty
import com.joe.zatuji.repo.bean.IDetailPicture
import com.joe.zatuji.repo.bean.Picture
import com.joe.zatuji.repo.bean.TagBean
import com.joe.zatuji.repo.bean.UnSplashCollections
import com.joe.zatuji.repo.bean.UnSplashPhoto
import com.privetra.cheetah.mvp.inject.InjectPresenter

/**
 * Description:发现
 */

class DiscoverFragment : BasePicListFragment<UnSplashPhoto>() {
  /**
   * Lazily created map from view id to found view; it holds views of the current view hierarchy
   * only, so it must be emptied when that hierarchy goes away.
   */
  private var viewCache: HashMap<Int, View?>? = null

  /**
   * 当前标签
   */
  var currentTag: TagBean.Tag = TagBean.tagList[0]
  /**
   * Built eagerly with this fragment as its view and returned as-is by createPresenter, so both
   * refer to one instance.
   */
  @InjectPresenter
  private val presenter = DiscoverPresenter(this)

  override fun createPresenter() = presenter

  /**
   * Returns the cached view, or finds it under the root view and stores it; before the view exists
   * it returns null and caches nothing, and a lookup that finds nothing is stored as null and
   * searched again next time.
   */
  override fun findCachedView(id: Int): View? {
    if (viewCache == null) viewCache = HashMap()
    var view = viewCache!![id]
    if (view == null) {
      val root = this.view ?: return null
      view = root.findViewById(id)
      viewCache!![id] = view
    }
    return view
  }

  override fun initData(bundle: Bundle?) {
  }

  override fun applyCurrentTag() {
    super.applyCurrentTag()
    // The presenter starts from SettingsStore.defaultTag, so the fragment's own tag must be copied
    // over before loading.
    presenter.currentTag = currentTag
  }

  override fun clearViewCache() {
    viewCache?.clear()
  }

  override fun initView() {
    adapter.apply {
      /**图片*/
      register(
              getItemClass(), createItemDelegate()
              .setOnItemClickListener(this@DiscoverFragment::onItemClick)
              .setOnItemLongClickListener(this@DiscoverFragment::onItemLongClick))

      /**标签*/
      register(UnSplashCollections::class.java, TagAdapter().setOnItemClickListener(this@DiscoverFragment::onCollectionsClick))

      /**图片*/
      register(Picture::class.java, PicAdapter().setOnItemClickListener(this@DiscoverFragment::onPictureClick))

      /**空数据*/
      register(Empty::class.java, createEmptyDelegate())
    }

    val rvPictures = findCachedView(R.id.rvPictures) as RecyclerView
    rvPictures.layoutManager = createLayoutManager()
    // The span lookup is installed only when createLayoutManager returns a grid.
    if (rvPictures.layoutManager is GridLayoutManager) {
      val layoutManager = rvPictures.layoutManager as GridLayoutManager
      // the empty item spans the whole row
      layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
          // Returning 2 matches a two-column grid; every other position takes one column.
          return  if (presenter.isEmptyItem(position)) 2 else 1
        }
      }
    }
    rvPictures.adapter = adapter
    adapter.attachTo(rvPictures)

    val swRefresh = findCachedView(R.id.swRefresh) as SwipeRefreshLayout?
    swRefresh?.setOnRefreshListener {
      presenter.refresh()
    }
    // Only an empty presenter starts a load, so a view recreated while the presenter still holds
    // items shows them without reloading; the spinner is set by hand because setting isRefreshing
    // does not fire the refresh listener.
    if (presenter.displayItems.isEmpty()) {
      swRefresh?.isRefreshing = true
      presenter.refresh()
    }
  }

  override fun getItemClass() = UnSplashPhoto::class.java
  override fun createItemDelegate() = UnSplashPhotoAdapter()

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops views of the destroyed hierarchy so the next initView looks them up again.
    clearViewCache()
  }

  private fun onPictureClick(position: Int, item: Picture) {
    // Passes the whole display list with the tapped item's index found by indexOf rather than the
    // adapter position, so the detail screen can page through every item.
    PictureDetailManager.open(presenter.displayItems as List<IDetailPicture>, presenter.displayItems.indexOf(item), presenter)
  }

  /**
   * 转跳到标签分组
   */
  private fun onCollectionsClick(position: Int, item: UnSplashCollections) {
    // The collection's title and id, as a string, become a COLLECTION_PHOTOS tag that
    // CollectionsActivity is started with.
    CollectionsActivity.start(activity!!, TagBean.Tag(item.title,item.id.toString(),TagBean.COLLECTION_PHOTOS))
  }

}
