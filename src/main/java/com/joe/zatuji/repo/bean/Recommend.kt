/*
 * Recommend is a picture shared by a user, mapped from JSON by Gson, with uploader details, like
 * and dislike counts, a show flag and ban fields. It implements IDetailPicture so detail screens
 * can show it next to Picture. Unlike Picture, it returns the uploader's nickname, reports
 * isRecommend as true, and falls back to the full image when no thumbnail is set.
 */
package com.joe.zatuji.repo.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

/**
 * 描述：推薦圖片
 */
data class Recommend(
    @SerializedName("img_url")
    val img: String,
    @SerializedName("img_type")
    val type: String,
    @SerializedName("img_width")
    val width: Int,
    @SerializedName("img_height")
    val height: Int,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_nick")
    val userNick: String,
    @SerializedName("img_desc")
    val imgDesc: String,
    @SerializedName("user_avatar")
    val userAvatar: String = "",
    @SerializedName("like")
    val like: Int = 0,
    @SerializedName("diss")
    val dislike: Int = 0,
    @SerializedName("thumb")
    val thumb: String = "",
    @SerializedName("user_email")
    val userEmail: String = "",
    @SerializedName("show")
    val show: Boolean = true,
    @SerializedName("objectId")
    val objectId: String = "",
    @SerializedName("user_info")
    val userInfo: User = User(),
    @SerializedName("ban_reason")
    val banReason: String = "",
    @SerializedName("ban_master")
    val banMaster: String = ""
) : IDetailPicture {
    override fun getPicUrl(): String {
        return img
    }

    override fun getPicType(): String {
        return type
    }

    override fun isGif(): Boolean {
        // Gson can leave type null when img_type is missing, even though it is declared non-null,
        // so it is checked before contains.
        return type != null && type.contains("gif")
    }

    override fun getPicDesc(): String {
        return imgDesc
    }

    override fun getPicWidth(): Int {
        return width
    }

    override fun getPicHeight(): Int {
        return height
    }

    override fun getPicThumb(): String {
        // thumb為空時使用img作爲縮略圖
        return if (TextUtils.isEmpty(thumb)) img else thumb
    }

    /**
     * Returns the flat userNick field, not the nickname inside userInfo.
     */
    override fun userNick() = userNick

    /**
     * 此處是推薦的信息
     */
    override fun isRecommend() = true
}
