/*
 * Picture is a pinned image that Gson maps from pin_id, file and raw_text, and it implements
 * IDetailPicture so detail screens can handle it like other picture types. Size and type come from
 * the nested PicFile, and url adds a fixed host in front of file.url. For Parcelable,
 * writeToParcel writes id, file and desc, and the private constructor reads them back in that same
 * order, so the two must change together.
 */
package com.joe.zatuji.repo.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 描述：图片数据
 */
data class Picture(
    @SerializedName("pin_id")
    val id: String,
    @SerializedName("file")
    val file: PicFile,
    @SerializedName("raw_text")
    var desc: String = ""
) : Parcelable, IDetailPicture {

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<PicFile>(PicFile::class.java.classLoader)!!,
        parcel.readString()!!
    )

    val height get() = file.height
    val type get() = file.type
    /**
     * This built address also serves as the thumbnail in getPicThumb.
     */
    val url get() = "http://img.hb.aicdn.com/${file.url}"
    val width get() = file.width

    override fun describeContents(): Int {
        return 0
    }

    /**
     * IDetailPicture的實現函數
     */
    override fun getPicUrl() = url
    override fun getPicWidth() = width
    override fun getPicHeight() = height
    override fun getPicDesc() = desc
    override fun getPicType() = type
    override fun getPicThumb() = url
    /**
     * Any type string containing "gif", such as "image/gif", counts as animated.
     */
    override fun isGif(): Boolean {
        return type.contains("gif")
    }

    /**
     * Pins carry no nickname and are never recommendations, unlike Recommend.
     */
    override fun userNick() = ""
    override fun isRecommend() = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(file, 0)
        dest.writeString(desc)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Picture> = object : Parcelable.Creator<Picture> {
            override fun createFromParcel(source: Parcel) = Picture(source)
            override fun newArray(size: Int) = arrayOfNulls<Picture>(size)
        }
    }
}
