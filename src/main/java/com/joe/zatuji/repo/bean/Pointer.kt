/*
 * Serializable reference to an object by className and objectId, with "__type" defaulting to
 * "Pointer".
 */
package com.joe.zatuji.repo.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Pointer(
        @SerializedName("className")
        val className: String,
        @SerializedName("objectId")
        val objectId: String,
        @SerializedName("__type")
        val type: String = "Pointer"
) : Serializable
