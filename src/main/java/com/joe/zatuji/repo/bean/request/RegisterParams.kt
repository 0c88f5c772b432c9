package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

/**
 * Describe:注册请求参数
 */

data class RegisterParams(
        @SerializedName("username")
        val username: String,

        @SerializedName("password")
        val pwd: String,

        @SerializedName("nickname")
        val nickName: String,

        @SerializedName("cdn")
        val cdn: String,

        @SerializedName("avatar")
        val avatar: String,

        @SerializedName("email")
        val email: String
)
