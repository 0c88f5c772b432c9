/*
 * Feeds a ViewPager with one page per IDetailPicture, inflating each page only when the pager asks
 * for it. instantiateItem loads the image through AvatarPicker behind a progress bar that is
 * hidden on success or failure, logging an analytics event either way. It forwards taps and long
 * presses to the optional listener with the page's position and picture. Recommended pictures show
 * a description row; others hide it. The inflated view is itself the page key, which
 * isViewFromObject compares and destroyItem removes.
 */
package com.joe.zatuji.module.detail

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.joe.zatuji.R
import com.joe.zatuji.picker.AvatarPicker
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.bean.IDetailPicture
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible

/**
 * 图片详情adapter
 */
class PicDetailAdapter(private val context: Context): PagerAdapter() {

    interface PicDetailListener {
        fun onPicTap(position: Int, picture: IDetailPicture)
        fun onPicLongClick(position: Int, picture: IDetailPicture): Boolean
    }

    private var listener: PicDetailListener? = null
    private var pictures: List<IDetailPicture>? = null


    /**
     * Returns the adapter so the call can be chained after construction.
     */
    fun setListener(listener: PicDetailListener): PicDetailAdapter {
        this.listener = listener
        return this
    }

    fun setPictures(list: List<IDetailPicture>?){
        // a copy: the list appends to its own before the pager is told, and a pager must not see that early
        this.pictures = list?.toList()
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        // A null list counts as zero pages, so the pager never asks for a page before setPictures
        // gets a list.
        return pictures?.size?:0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = View.inflate(context, R.layout.item_pic_detail_viewpager, null)
        container.addView(itemView)
        val ivPicGIF = itemView.findViewById<PhotoView>(R.id.iv_pic_gif)
        // Keeps the image from being zoomed out below its fitted size.
        ivPicGIF.minimumScale = 1.0f
        val picture = pictures!![position]

        val loading = itemView.findViewById<ProgressBar>(R.id.pbLoading)
        loading.setVisible()
        AvatarPicker.loadPicture(ivPicGIF,picture,{
            itemView.findViewById<ProgressBar>(R.id.pbLoading).setGone()
            AnalyticsHelper.onEvent("detail_success")
        },{
            AnalyticsHelper.onEvent("detail_failed", mapOf("url" to picture.picUrl))
            itemView.findViewById<ProgressBar>(R.id.pbLoading).setGone()
        })

        ivPicGIF.apply {
            setOnPhotoTapListener { _, _, _ ->
                listener?.onPicTap(position,picture)
            }
            // Taps on the blank area around the image count as picture taps too.
            setOnOutsidePhotoTapListener {
                listener?.onPicTap(position,picture)
            }
            setOnLongClickListener {
                // With no listener, the long press is not consumed.
                listener?.onPicLongClick(position,picture)?:false
            }
        }


        if (picture.isRecommend){
            itemView.findViewById<TextView>(R.id.tvDesc).text=picture.picDesc
            itemView.findViewById<TextView>(R.id.tvUser).text="${"\u2014\u2014"}${picture.userNick()} ${"\u63A8\u8350"}"
            (itemView.findViewById<LinearLayout>(R.id.rvDesc)).setVisible()
        }else
            (itemView.findViewById<LinearLayout>(R.id.rvDesc)).setGone()
        return itemView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

}
