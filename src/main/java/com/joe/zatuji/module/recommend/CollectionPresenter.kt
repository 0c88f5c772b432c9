package com.joe.zatuji.module.recommend

import android.os.Bundle
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.repo.FavoriteTagRepository
import io.reactivex.functions.Consumer

class CollectionPresenter(view: StaggeredView) : BasePicListPresenter<StaggeredView>(view) {

    private val repository = FavoriteTagRepository()

    var userId: String? = null

    /**
     * No state is saved or restored here; userId comes from the fragment each time the presenter is
     * created.
     */
    override fun onCreate(bundle: Bundle?) {

    }

    override fun onSaveState(bundle: Bundle?) {

    }

    override fun loadData(isLoadMore: Boolean) {
        // when loading more, the offset is capped at the number of items already shown
        val offset = if (isLoadMore) Math.min(page * TAKE.toInt(), displayItems.size) else 0
        // A refresh always starts at offset 0. Both outcomes pass isLoadMore on.
        addDisposable(repository.loadCollectionTags(userId, offset, TAKE.toInt())
                        .subscribe(Consumer {
                            onDataLoaded(it, isLoadMore)
                        }, Consumer { onLoadError(it, isLoadMore) })
        )
    }
}
