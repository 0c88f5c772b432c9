package com.joe.zatuji.repo.bean

import com.google.gson.annotations.SerializedName

/**
 * 推送记录
 */
data class Notification(
        @SerializedName("content") val content: String,
        @SerializedName("title") val title: String,
        @SerializedName("createdAt") val time: String)
