package com.joe.zatuji.base.staggered

import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.helper.calculateSize
import com.joe.zatuji.helper.loadPic
import com.joe.zatuji.repo.bean.Picture
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.adapter.ViewHolder
import com.privetra.cheetah.core.util.loadImage
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pic_rv.*

class PicAdapter : ItemBinder<Picture, PicAdapter.PicViewHolder>() {
    override fun getLayoutId(): Int = R.layout.item_pic_rv

    override fun newViewHolder(view: View): PicViewHolder = PicViewHolder(view)

    override fun bind(holder: PicViewHolder, item: Picture) {
        // calculateSize gives two values, passed on as width and height.
        val size = calculateSize(holder.ivPic, item.picWidth, item.picHeight)
        // When the full URL equals the thumbnail it takes the loadPic path; otherwise
        // loadImage. Both use calculateSize's two values.
        if (item.picUrl == item.picThumb) {
            holder.ivPic.loadPic(item.picThumb,
                    width = size[0],
                    height = size[1])
        } else {
            holder.ivPic.loadImage(item.picThumb,
                    width = size[0],
                    height = size[1])
        }
    }

    class PicViewHolder(override val containerView: View?) : ViewHolder<Picture>(containerView), LayoutContainer
}
