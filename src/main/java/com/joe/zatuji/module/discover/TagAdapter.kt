/*
 * Binds Unsplash collection items into tag cells. Each cell shows the collection title with its
 * photo count, and the cover photo's thumbnail is loaded into the image view.
 */
package com.joe.zatuji.module.discover

import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.repo.bean.UnSplashCollections
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import com.privetra.cheetah.core.util.loadImage
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_tag_rv.*

class TagAdapter : ItemBinder<UnSplashCollections, TagAdapter.TagViewHolder>() {
    override fun getLayoutId(): Int {
        return R.layout.item_tag_rv
    }

    // Implementing LayoutContainer lets the synthetic references tvDesc and ivPicture resolve
    // against containerView.
    class TagViewHolder(override val containerView: View) : ViewHolder<UnSplashCollections>(containerView), LayoutContainer

    override fun newViewHolder(view: View): TagViewHolder {
        return TagViewHolder(view)
    }

    override fun bind(holder: TagViewHolder, item: UnSplashCollections) {
        // For example, a collection titled Nature with 120 photos is shown as Nature(120).
        holder.tvDesc.text = item.title + "(${item.totalPhotos})"
        holder.ivPicture.loadImage(item.coverPhoto.urls.thumb)
    }

}
