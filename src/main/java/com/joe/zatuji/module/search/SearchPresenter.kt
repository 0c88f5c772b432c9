/*
 * Runs picture searches for SearchFragment. search() stores the query, refreshes the list through
 * the base presenter and logs a search event. loadData then fetches one page of TAKE matching
 * pictures from PictureRepository.
 */
package com.joe.zatuji.module.search

import android.os.Bundle
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.PictureRepository

class SearchPresenter(view: StaggeredView) : BasePicListPresenter<StaggeredView>(view) {

    private val repository = PictureRepository()
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    fun search(q: String) {
        query = q
        refresh()
        AnalyticsHelper.onEvent("search", mapOf("query" to query))
    }

    override fun onSaveState(savedInstanceState: Bundle?) {

    }

    override fun loadData(isRefresh: Boolean) {
        // Until search() sets a query, the empty state is shown and the repository is never
        // called.
        if (query.isEmpty()) {
            showEmpty()
            return
        }
        // Page 0 is moved to 1 before the request, so the first page requested is 1.
        if (page == 0) page = 1
        addDisposable(
                repository.searchPictures(page, TAKE, query)
                        .subscribe(
                                { onDataLoaded(it, isRefresh) },
                                { onLoadError(it, isRefresh) }
                        )
        )
    }
}
