/*
 * Carries four addresses for one item, read by Gson from the JSON keys self, html, download and
 * download_location, and passable between Android components as a Parcelable.
 */
package com.joe.zatuji.repo.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Links(
    @SerializedName("self")
    val self: String,
    @SerializedName("html")
    val html: String,
    @SerializedName("download")
    val download: String,
    @SerializedName("download_location")
    val downloadLocation: String
) : Parcelable
