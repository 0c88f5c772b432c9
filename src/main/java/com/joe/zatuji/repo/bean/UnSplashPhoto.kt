/*
 * Unsplash photo that Gson parses and screens pass around as a parcel, shown to the detail page
 * through IDetailPicture. The detail view gets the regular URL and the grid gets the small one,
 * and a missing description becomes an empty string.
 */
package com.joe.zatuji.repo.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Unsplash 的图片
 */
@Parcelize
data class UnSplashPhoto(
    @SerializedName("id") val id: String,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("description") val description: String?,
    @SerializedName("urls") val urls: Urls,
    @SerializedName("links") val links: Links?
) : Parcelable, IDetailPicture {

    @Parcelize
    data class Urls(
        @SerializedName("raw") val raw: String,
        @SerializedName("full") val full: String,
        @SerializedName("regular") val regular: String,
        @SerializedName("small") val small: String,
        @SerializedName("thumb") val thumb: String
    ) : Parcelable

    override fun getPicUrl() = urls.regular
    override fun getPicThumb() = urls.small
    override fun getPicWidth() = width
    override fun getPicHeight() = height
    override fun getPicDesc() = description ?: ""
    /**
     * Every photo reports JPEG and not gif, so the detail loader always takes the non-gif path.
     */
    override fun getPicType() = "image/jpeg"
    override fun isGif() = false
    override fun isRecommend() = false
    override fun userNick() = ""
}
