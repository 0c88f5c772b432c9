/*
 * Wraps a user name as the JSON body field username.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName

data class UserQueryParams(@SerializedName("username") val userName: String)
