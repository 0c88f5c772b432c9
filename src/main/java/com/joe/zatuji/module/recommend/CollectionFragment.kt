package com.joe.zatuji.module.recommend

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.module.favorite.FavoriteTagBinder
import com.joe.zatuji.module.gallery.GalleryActivity
import com.joe.zatuji.repo.bean.FavoriteTag
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.mvp.inject.InjectPresenter

class CollectionFragment :
    BasePicListFragment<FavoriteTag>() {

    @InjectPresenter
    private val presenter = CollectionPresenter(this)
    /**
     * initData replaces this value and leaves null when there are no arguments or no "id".
     * Null and empty both count as no user below.
     */
    private var userId: String? = ""

    override fun onItemClick(position: Int, item: FavoriteTag) {
        GalleryActivity.start(activity, item)
    }

    override fun initData(bundle: Bundle?) {
        userId = bundle?.getString("id")
    }

    private fun setActivityTitle() {
        activity?.title = ResGetter.string(R.string.app_name)
    }

    override fun initView() {
        super.initView()
        setActivityTitle()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(activity, 2)

    /**
     * The binder gets true when no user id was given.
     */
    override fun createItemDelegate(): ItemBinder<FavoriteTag, *> = FavoriteTagBinder(TextUtils.isEmpty(userId))

    override fun getItemClass(): Class<FavoriteTag> = FavoriteTag::class.java

    override fun createPresenter(): BasePicListPresenter<StaggeredView> {
        // userId is copied into the presenter once here, so initData must have run before the
        // presenter is created.
        presenter.userId = userId
        return presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // 再次显示时，重新设置activity标题
            setActivityTitle()
        }
    }
}
