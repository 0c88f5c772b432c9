package com.joe.zatuji.repo.bean

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.R
import com.privetra.cheetah.core.res.ResGetter

/**
 * app配置
 */
data class Config(
        @SerializedName("tag_interval") var tagInterval: Int = 1,
        @SerializedName("version") var version: Int = 1,
        @SerializedName("copy_right") var copyRight: String = ResGetter.string(R.string.copyright_hint),
        @SerializedName("huaban_host") var huabanHost: String = "http://api.huabanpro.com/",
        //缩略图大小，默认是原图的0.4
        @SerializedName("thumbnail_size") var thumbnail: Float = 0.4f,
        @SerializedName("recommend_collection") var showRecommendCollection: Boolean = false)
