/*
 * Holds a user update body for Gson; every field defaults to null, and Gson's default settings
 * leave null fields out.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.repo.bean.Relation

data class UserUpdateParams(
    @SerializedName("nickname") val nickName: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("cdn") val cdn: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("tag")
    val tag: Relation? = null
)
