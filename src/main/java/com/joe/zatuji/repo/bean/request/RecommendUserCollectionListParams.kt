/*
 * Gson body with a user id and a publish flag defaulting to true.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class RecommendUserCollectionListParams(
        @SerializedName("user_id") val id: String,
        @SerializedName("publish") val publish: Boolean = true
)
