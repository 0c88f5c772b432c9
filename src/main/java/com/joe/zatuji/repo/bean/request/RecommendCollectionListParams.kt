/*
 * Gson query body; publish is true unless the caller passes false.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class RecommendCollectionListParams(@SerializedName("publish") val publish: Boolean = true)
