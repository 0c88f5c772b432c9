/*
 * Gson body that sends a single email field under the key email.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class ResetPwdParams(
        @SerializedName("email")
        val email: String
)
