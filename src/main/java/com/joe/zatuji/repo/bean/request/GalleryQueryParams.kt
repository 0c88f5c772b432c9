package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.repo.bean.Related

/**
 * A null related is dropped by Gson, so the image is then looked up in the whole table.
 */
data class GalleryQueryParams(
        @SerializedName("\$relatedTo") val related: Related?,
        @SerializedName("img_url") val imgUrl: String
)
