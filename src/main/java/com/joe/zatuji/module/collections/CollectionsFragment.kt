/*
 * Shows a staggered list of UnSplashPhoto items for one tag, driven by a DiscoverPresenter.
 * loadTag stores the tag on the presenter, and initView reads it back for the activity title and
 * enables the options menu. UnSplashPhotoAdapter binds each item.
 */
package com.joe.zatuji.module.collections

import android.os.Bundle
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.UnSplashPhotoAdapter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.module.discover.DiscoverPresenter
import com.joe.zatuji.repo.bean.TagBean
import com.joe.zatuji.repo.bean.UnSplashPhoto
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.mvp.inject.InjectPresenter

class CollectionsFragment: BasePicListFragment<UnSplashPhoto>() {

    /**
     * Built with this fragment as its view. createPresenter hands out this same instance, so the
     * tag set by loadTag sits on the presenter the base class uses.
     */
    @InjectPresenter
    private val presenter = DiscoverPresenter(this)

    override fun initData(params: Bundle?) {
    }

    /**
     * Must run before initView, which reads this tag through currentTag for the title;
     * setupFragment calls it before adding the fragment.
     */
    fun loadTag(tag: TagBean.Tag){
        presenter.currentTag = tag
    }

    override fun initView() {
        super.initView()
        activity?.title = presenter.currentTag.name
        setHasOptionsMenu(true)
        setMenuVisibility(true)

    }

    override fun createItemDelegate(): ItemBinder<UnSplashPhoto, *> {
        return UnSplashPhotoAdapter()
    }

    override fun getItemClass(): Class<UnSplashPhoto> {
        return UnSplashPhoto::class.java
    }

    override fun createPresenter(): BasePicListPresenter<StaggeredView> {
        return presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
