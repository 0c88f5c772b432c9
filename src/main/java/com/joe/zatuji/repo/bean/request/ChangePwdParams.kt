/*
 * Gson body for a password change, sending oldPassword and newPassword.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class ChangePwdParams(
        @SerializedName("oldPassword") val oldPwd: String,
        @SerializedName("newPassword") val newPwd: String
)
