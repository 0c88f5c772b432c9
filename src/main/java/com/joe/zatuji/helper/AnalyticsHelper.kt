/*
 * Wraps the Umeng analytics SDK: init sets it up for phones with logging off, the activity and
 * profile calls are forwarded to MobclickAgent, and onEvent adds user and version details to each
 * custom event.
 */
package com.joe.zatuji.helper

import android.app.Activity
import com.joe.zatuji.cache.UserKeeper
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.util.getVersionCode
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object AnalyticsHelper {

    fun init() {
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(PackageUtils.getContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    fun onResume(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    fun onPause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    fun onProfileSignIn(id: String) {
        // The signed-in id is recorded under the provider label "Bmob".
        MobclickAgent.onProfileSignIn("Bmob", id)
    }

    fun onProfileSignOff() {
        MobclickAgent.onProfileSignOff()
    }

    /**
     * The passed map is copied: user fields are added only with a session, version always.
     */
    fun onEvent(id: String, map: Map<String, Any?> = mapOf()) {
        val value = map.toMutableMap()
        if (UserKeeper.hasSession()) {
            // Keys written here and below replace any same-named keys the caller passed; a session
            // with a null user stores null values.
            value["user"] = UserKeeper.user?.nickname
            value["user_id"] = UserKeeper.user?.objectId
        }
        value["version"] = PackageUtils.getContext().getVersionCode()
        MobclickAgent.onEventObject(PackageUtils.getContext(), id, value)
    }

}
