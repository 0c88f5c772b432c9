package com.joe.zatuji.repo.bean

import com.google.gson.annotations.SerializedName

/**
 * 意见反馈
 */
data class FeedBack(
        @SerializedName("user_name") val userName: String,
        @SerializedName("user_email") val email: String,
        @SerializedName("version") val version: String,
        @SerializedName("user_id") val userId: String,
        @SerializedName("type") val type: String,
        @SerializedName("android_version") val androidVersion: String,
        @SerializedName("content") val content: String)
