/*
 * Gson query body that selects records by their show flag.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class RecommendListParams(@SerializedName("show") val show: Boolean)
