package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

/**
 * The master's id is sent as "ban_master_id", since "objectId" is the record's own id.
 */
data class RecommendManageParams(
        @SerializedName("show") val isShow: Boolean,
        @SerializedName("ban_reason") val message: String,
        @SerializedName("ban_master") val masterName: String,
        @SerializedName("ban_master_id") val objectId: String
)
