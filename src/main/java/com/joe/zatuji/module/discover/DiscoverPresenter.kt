/*
 * Loads pages of pictures for the tag its fragment copies into currentTag, choosing the repository
 * call by tag type. Results and errors both go to the base presenter's onDataLoaded and
 * onLoadError with the same next flag, and every subscription is registered through addDisposable.
 */
package com.joe.zatuji.module.discover

import android.os.Bundle

import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.repo.PictureRepository
import com.joe.zatuji.repo.bean.Picture
import com.joe.zatuji.repo.bean.TagBean
import com.joe.zatuji.cache.SettingsStore

class DiscoverPresenter(view: StaggeredView) : BasePicListPresenter<StaggeredView>(view) {

  /**
   * 当前发现的标签
   */
  var currentTag: TagBean.Tag = SettingsStore.defaultTag

  private val repository = PictureRepository()

  /**
   * 获取最后一条记录的id
   */
  private fun getLastPictureId(next: Boolean): String {
    if (!next || displayItems.isEmpty()) return ""
    // Index of the last item of the current page, clamped to the list end; with page 2 and TAKE 20
    // it is 39, or 34 when only 35 items are shown.
    var lastIndex = page * TAKE.toInt() - 1
    if (lastIndex >= displayItems.size) {
      lastIndex = displayItems.size - 1
    }
    return (displayItems[lastIndex] as Picture).id
  }

  public override fun onCreate(bundle: Bundle?) {
  }

  override fun loadData(next: Boolean) {
    // A fresh load restarts at page 1; HUABAN tags then page by the last picture's id, other types
    // by the page number as a string.
    if (!next) page = 1
    addDisposable(when (currentTag.type) {
      TagBean.HUABAN -> repository.loadPicturesByTag(currentTag.requestName, TAKE, getLastPictureId(next))
              .subscribe({ onDataLoaded(it, next) }, { onLoadError(it, next) })
      TagBean.COLLECTIONS -> repository.loadCollections(currentTag, TAKE, page.toString())
              .subscribe({ onDataLoaded(it, next) }, { onLoadError(it, next) })
      else -> repository.loadTagPhotos(currentTag, TAKE, page.toString())
              .subscribe({ onDataLoaded(it, next) }, { onLoadError(it, next) })
    })
  }

  public override fun onSaveState(savedInstanceState: Bundle?) {
  }

}
