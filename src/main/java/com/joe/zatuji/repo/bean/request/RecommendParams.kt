package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.repo.bean.Pointer

/**
 * The userInfo default is evaluated at construction, so omitting it throws if UserKeeper.user is
 * null. It points at the current user's "_User" object.
 */
data class RecommendParams(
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
        val img_desc: String?,
        @SerializedName("user_avatar")
        val userAvatar: String?,
        @SerializedName("user_email")
        val userEmail: String?,
        @SerializedName("show")
        val show: Boolean = true,
        @SerializedName("md5")
        val md5: String,
        @SerializedName("user_info")
        val userInfo: Pointer = Pointer("_User", UserKeeper.user!!.objectId)
)
