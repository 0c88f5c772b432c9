/*
 * Binds Gallery items to the item_pic_rv row layout and loads each item's thumbnail into ivPic,
 * sized from the item's own width and height.
 */
package com.joe.zatuji.module.gallery

import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.helper.calculateSize
import com.joe.zatuji.helper.loadPic
import com.joe.zatuji.repo.bean.Gallery
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import com.privetra.cheetah.core.util.loadImage
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pic_rv.*

class GalleryAdapter : ItemBinder<Gallery, GalleryAdapter.GalleryViewHolder>() {

    override fun getLayoutId() = R.layout.item_pic_rv

    override fun newViewHolder(view: View): GalleryViewHolder {
        return GalleryViewHolder(view)
    }

    override fun bind(holder: GalleryViewHolder, item: Gallery) {
        // Both loaders take sizeArray[0] as the width and sizeArray[1] as the height, computed for
        // ivPic from the item's dimensions.
        val sizeArray = calculateSize(holder.ivPic, item.width, item.height)

        // Both branches load picThumb and never picUrl. Only the loader differs: loadPic when
        // the two URLs are equal.
        if (item.picUrl == item.picThumb) {
            holder.ivPic.loadPic(item.picThumb, width = sizeArray[0], height = sizeArray[1])
        } else {
            holder.ivPic.loadImage(item.picThumb, sizeArray[0], sizeArray[1])
        }
    }

    // Implementing LayoutContainer lets the synthetic ivPic property used in bind resolve its view
    // through containerView.
    class GalleryViewHolder(override val containerView: View) : ViewHolder<Gallery>(containerView), LayoutContainer

}
