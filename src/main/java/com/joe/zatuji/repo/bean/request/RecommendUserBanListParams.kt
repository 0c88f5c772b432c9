/*
 * Gson body holding a single user id, sent as user_id.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class RecommendUserBanListParams(@SerializedName("user_id") val id: String)
