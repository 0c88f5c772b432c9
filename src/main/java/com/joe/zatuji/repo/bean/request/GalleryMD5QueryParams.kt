package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.repo.bean.Related

/**
 * Like GalleryQueryParams, but matches the image by md5.
 */
data class GalleryMD5QueryParams(
        @SerializedName("\$relatedTo") val related: Related?,
        @SerializedName("md5") val md5: String
)
