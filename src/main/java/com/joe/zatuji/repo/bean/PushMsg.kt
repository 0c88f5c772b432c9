/*
 * Push message payload with a title, body text, a jump target and extra jump data that say where
 * tapping it should lead. Every field has a default, so PushMsg() alone gives a home-screen
 * message titled "杂图集". The Parcelable code writes and reads title, content, jump and jumpExtra in
 * one fixed order.
 */
package com.joe.zatuji.repo.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 描述：推送消息實體，包含跳轉的數據
 */
data class PushMsg(
    @SerializedName("title")
    val title: String = "杂图集",
    @SerializedName("content")
    val content: String = "新消息",
    @SerializedName("jump")
    val jump: String = "home",
    @SerializedName("jump_extra")
    val jumpExtra: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(jump)
        parcel.writeString(jumpExtra)
    }

    /**
     * Each readString()!! throws if a null was written, so the read order must match writeToParcel
     * exactly.
     */
    private constructor(parcel: Parcel) : this(
        title = parcel.readString()!!,
        content = parcel.readString()!!,
        jump = parcel.readString()!!,
        jumpExtra = parcel.readString()!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushMsg> = object : Parcelable.Creator<PushMsg> {
            override fun createFromParcel(source: Parcel) = PushMsg(source)
            override fun newArray(size: Int) = arrayOfNulls<PushMsg>(size)
        }
    }
}
