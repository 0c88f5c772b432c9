/*
 * Holds a tag update body for Gson, mapping each property to a snake_case JSON key; null fields
 * are left out under Gson's default settings.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.repo.bean.Pointer
import com.joe.zatuji.repo.bean.Relation

/**
 * The default user_info needs UserKeeper.user to be set, since !! throws otherwise.
 */
data class TagUpdateParams(
    @SerializedName("is_lock") var isLock: Boolean? = null,
    @SerializedName("publish") var publish: Boolean? = null,
    @SerializedName("tag") var tag: String? = null,
    @SerializedName("front") var front: String? = null,
    @SerializedName("number") var number: Int? = null,
    @SerializedName("img") var img: Relation? = null,
    @SerializedName("pwd") var pwd: String? = null,
    @SerializedName("user_name") var userName: String? = null,
    @SerializedName("user_avatar") var userAvatar: String? = null,
    @SerializedName("user_info") val user_info: Pointer = Pointer("_User", UserKeeper.user!!.objectId),
)
