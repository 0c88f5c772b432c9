/*
 * Caches the signed-in user and a reset timestamp in the "sp_user" preferences. The user getter
 * loads lazily, first from a JSON entry and then from login fields in the "config" file. Every
 * assignment persists the value and reinitializes the Bmob service, and updatePassword and logout
 * both go through that path.
 */
package com.joe.zatuji.cache

import com.joe.zatuji.api.NetworkApi
import com.joe.zatuji.helper.JsonHelper
import com.joe.zatuji.repo.bean.User
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.storage.SharedPrefHelper

object UserKeeper {

    private val prefs: SharedPrefHelper
        get() = SharedPrefHelper.from(PackageUtils.getContext(), "sp_user")

    @Volatile
    var user: User? = null
        get() {
            if (field != null) {
                return field
            }
            // obtain from shared pref
            if (field == null) {
                val userJson = prefs.getString("sp_user", "")
                if (userJson.isEmpty()) {
                    // obtain login info
                    val username = SharedPrefHelper.from(PackageUtils.getContext(), "config")
                            .getString("user_name", "")
                    val pwd = SharedPrefHelper.from(PackageUtils.getContext(), "config")
                            .getString("pwd", "")
                    val userAvatar = SharedPrefHelper.from(PackageUtils.getContext(), "config")
                            .getString("user_avatar", "")
                    // Both name and password are required, and if either is missing the getter
                    // returns null. A user built here is cached in memory but is written to
                    // "sp_user" only when it is assigned.
                    if (username.isEmpty() || pwd.isEmpty()) {
                        return field
                    }
                    field = User().apply {
                        this.username = username
                        this.password = pwd
                        avatar = userAvatar
                    }
                } else {
                    field = JsonHelper.fromJson<User>(userJson, User::class.java)
                }
            }
            return field
        }
        set(value) {
            if (value == null) {
                prefs.remove("sp_user")
            } else {
                val json = JsonHelper.toJson(value)
                prefs.put("sp_user", json)
            }
            field = value
            NetworkApi.initBmobService()
        }

    /**
     * The id of the user last set as the push alias.
     */
    @Volatile
    var pushAliasUserId: String? = null
        get() {
            if (field != null) {
                return field
            }
            // The stored value is not cached into the field. After the value is cleared, this
            // returns the empty default rather than null.
            return prefs.getString("sp_reset_time", "")
        }
        set(value) {
            if (value == null) {
                prefs.remove("sp_reset_time")
            } else {
                prefs.put("sp_reset_time", value)
            }
            field = value
        }

    fun markResetTime() {
        prefs.put("sp_reset_mail_time", System.currentTimeMillis())
    }

    // 距离现在大于1小时了
    fun isResetExpired(): Boolean {
        val time = prefs.getLong("sp_reset_mail_time", 0L)
        // 3600_000 ms is one hour. If markResetTime was never called, the stored 0 makes this
        // true.
        return System.currentTimeMillis() - time > 3600_000
    }

    fun updatePassword(pwd: String) {
        // Reading user may load it from storage. With no user, null is assigned back, which
        // removes the entry.
        val cUser = user
        cUser?.apply {
            this.password = pwd
        }
        user = cUser
    }

    fun logout() {
        val cUser = user
        cUser?.apply {
            // The user stays stored with an empty token, so hasSession becomes false while the
            // profile is kept.
            sessionToken = ""
        }
        user = cUser
        pushAliasUserId = null
    }

    fun hasSession(): Boolean {
        return user != null && user!!.sessionToken.isNotEmpty()
    }
}
