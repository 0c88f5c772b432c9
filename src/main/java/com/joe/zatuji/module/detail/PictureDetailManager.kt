/*
 * Holds the picture list, current index and opaque host of the single open detail viewer as
 * process-wide state. open fills this state before starting PictureDetailActivity, and reset
 * clears it again afterwards.
 */
package com.joe.zatuji.module.detail

import com.joe.zatuji.repo.bean.IDetailPicture
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.util.startActivity

object PictureDetailManager {
    private val emptyPictures: MutableList<IDetailPicture> = mutableListOf()
    private var pictures: List<IDetailPicture> = mutableListOf()
    private var position: Int = 0
    private var host: Any? = null

    fun getPosition(): Int = position
    fun setPosition(position: Int) {
        this.position = position
    }

    fun open(pictures: List<IDetailPicture>, position: Int, host: Any) {
        this.position = position
        this.pictures = pictures
        this.host = host
        PackageUtils.getTopActivity().startActivity(PictureDetailActivity::class.java)
    }

    fun getPictures() = pictures

    /**
     * True within three items of the end; for example, size 20 with position 17 gives 3.
     */
    fun isNearEnd(position: Int) = pictures.size - position <= 3
    fun getHost() = host

    fun getCurrent() = pictures[position]

    fun reset() {
        pictures = emptyPictures
        position = 0
        host = null
    }

}
