/*
 * Pairs a Pointer, serialized as "object", with a string key.
 */
package com.joe.zatuji.repo.bean

import com.google.gson.annotations.SerializedName

data class Related(
        @SerializedName("object")
        val pointer: Pointer,
        @SerializedName("key")
        val key: String
)
