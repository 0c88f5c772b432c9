/*
 * Gson body with a user id and a show flag, true by default.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class RecommendUserListParams(
        @SerializedName("user_id") val id: String,
        @SerializedName("show") val show: Boolean = true
)
