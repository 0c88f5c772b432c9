/*
 * Describes one picture file whose address Gson reads from the JSON key "key"; being Parcelable,
 * it can be passed between Android components.
 */
package com.joe.zatuji.repo.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PicFile(
    @SerializedName("key")
    var url: String, @SerializedName("type")
    var type: String = "", @SerializedName("width")
    var width: Int = 0, @SerializedName("height")
    var height: Int = 0
) : Parcelable
