package com.joe.zatuji.repo.bean

import com.google.gson.annotations.SerializedName

/**
 * Unsplash 的精选集
 */
data class UnSplashCollections(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("total_photos") val totalPhotos: Int,
    @SerializedName("cover_photo") val coverPhoto: UnSplashPhoto
)
