/*
 * Binds Unsplash photos into the staggered picture grid with the item_pic_rv layout. Each bind
 * works out a half-screen-wide size that keeps the photo's ratio, then loads the small URL from
 * getPicThumb at that size.
 */
package com.joe.zatuji.base.staggered

import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.helper.calculateSize
import com.joe.zatuji.helper.loadPic
import com.joe.zatuji.repo.bean.UnSplashPhoto
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pic_rv.*

class UnSplashPhotoAdapter : ItemBinder<UnSplashPhoto, UnSplashPhotoAdapter.PhotoViewHolder>() {
    override fun getLayoutId(): Int = R.layout.item_pic_rv

    override fun newViewHolder(view: View): PhotoViewHolder = PhotoViewHolder(view)

    override fun bind(holder: PhotoViewHolder, item: UnSplashPhoto) {
        // size[0] is the column width and size[1] the height; for example, a 4000x6000 photo on a
        // 1080px-wide screen gives 540x810.
        val size = calculateSize(holder.ivPic, item.picWidth, item.picHeight)
        holder.ivPic.loadPic(item.picThumb, width = size[0], height = size[1])
    }

    class PhotoViewHolder(override val containerView: View) : ViewHolder<UnSplashPhoto>(containerView), LayoutContainer
}
