package com.joe.zatuji.helper

import android.app.Activity
import com.joe.zatuji.cache.UserStore
import com.privetra.cheetah.core.global.Global
import com.privetra.cheetah.core.util.getVersionCode
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object AnalyticsHelper {

    fun init() {
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(Global.context(), null, null, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    fun onResume(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    fun onPause(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    fun onProfileSignIn(id: String) {
        // "Bmob" is reported as the account provider for this sign-in.
        MobclickAgent.onProfileSignIn("Bmob", id)
    }

    fun onProfileSignOff() {
        MobclickAgent.onProfileSignOff()
    }

    /**
     * The default map is new on each call, but a passed map is changed in place: user fields are
     * added only with a session, version always.
     */
    fun onEvent(id: String, value: MutableMap<String, Any?> = mutableMapOf()) {
        if (UserStore.hasSession()) {
            value["user"] = UserStore.user?.nickname
            value["user_id"] = UserStore.user?.objectId
        }
        value["version"] = Global.context().getVersionCode()
        MobclickAgent.onEventObject(Global.context(), id, value)
    }

}
