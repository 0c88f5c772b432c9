/*
 * Holds one picture's address, size, description, thumbnail and type, and serves them through the
 * IDetailPicture getters; it never reports itself as recommended and gives an empty nickname.
 */
package com.joe.zatuji.repo.bean

import android.text.TextUtils
import com.privetra.cheetah.core.utils.Md5Util

class Gallery : BaseBmobBean(), IDetailPicture {
    var width: Int = 0

    var height: Int = 0

    var img_url: String = ""
        set(value) {
            field = value
            // Keeps md5 as the hash of the current address, recomputed on every assignment of
            // img_url.
            md5 = Md5Util.toMd5(value)
        }

    var desc: String = ""

    var thumb: String = ""

    var type: String = ""

    var md5: String = ""

    override fun getPicUrl() = img_url
    override fun getPicDesc() = desc
    /**
     * An empty thumb falls back to the full picture address.
     */
    override fun getPicThumb() = if (TextUtils.isEmpty(thumb)) picUrl else thumb
    override fun getPicType() = type
    override fun getPicWidth() = width
    override fun getPicHeight() = height


    override fun isGif(): Boolean {
        // Matches anywhere in type, so "image/gif" counts.
        return type.contains("gif")
    }

    override fun isRecommend(): Boolean {
        return false
    }

    override fun userNick(): String {
        return ""
    }


}
