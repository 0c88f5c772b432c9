/*
 * Holds the type constants and the default discovery tags. tagList is a var, so it can be replaced
 * as a whole. Tag is Parcelable so it can travel between screens in a Bundle. The default list
 * uses only three of the four types; COLLECTION_PHOTOS has no entry.
 */
package com.joe.zatuji.repo.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 发现页的标签：type 决定请求哪个接口
 */
object TagBean {
    const val HUABAN = 0
    const val PHOTOS = 1
    const val COLLECTIONS = 2
    const val COLLECTION_PHOTOS = 3

    var tagList: List<Tag> = listOf(
        Tag("插画", "illustration", HUABAN),
        Tag("最新", "latest", PHOTOS),
        Tag("精选", "featured", COLLECTIONS)
    )

    @Parcelize
    data class Tag(
        @SerializedName("name") val name: String,
        @SerializedName("request_name") val requestName: String,
        @SerializedName("type") val type: Int,
        @SerializedName("version") val version: Int = 0
    ) : Parcelable
}
