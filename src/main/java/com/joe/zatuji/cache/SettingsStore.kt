/*
 * Keeps user settings in the "config" preferences as in-memory properties. Each one is loaded once
 * with its own default when the object is first used, and its setter writes it back. Reads after
 * that come from memory only, so a change made to the preferences elsewhere is not picked up by
 * these properties. The same file also holds login fields that UserKeeper reads.
 */
package com.joe.zatuji.cache

import com.joe.zatuji.helper.JsonHelper
import com.joe.zatuji.repo.bean.TagBean
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.storage.SharedPrefHelper

object SettingsStore {

    private val prefs: SharedPrefHelper
        get() = SharedPrefHelper.from(PackageUtils.getContext(), "config")

    /**
     * Stored as the JSON of a TagBean.Tag, and setting it serializes and saves the new value
     * immediately.
     */
    var defaultTag = loadDefaultTag()
        set(value) {
            field = value
            val defaultRawTag = JsonHelper.toJson(value)
            prefs.put(defaultTagKey, defaultRawTag)
        }
    /**
     * Because this key is const it is inlined, so loadDefaultTag can use it even though it is
     * declared after defaultTag.
     */
    private const val defaultTagKey = "default_tag"

    private fun loadDefaultTag(): TagBean.Tag {
        val defaultTagJson = prefs.getString(defaultTagKey, "")
        return if (defaultTagJson.isEmpty()) {
            // With nothing saved, the first entry of TagBean.tagList is the default, so that list
            // must not be empty.
            TagBean.tagList[0]
        } else {
            JsonHelper.fromJson(defaultTagJson, TagBean.Tag::class.java)
        }
    }

    private const val autoClearKey = "auto_clear"
    /**
     * Defaults differ per flag: autoClear and showBanTag start false, and the hint and
     * notification flags start true.
     */
    var autoClear = prefs.getBoolean(autoClearKey, false)
        set(value) {
            field = value
            prefs.put(autoClearKey, value)
        }

    private const val notifyNoWifiKey = "notify_no_wifi"
    var notifyNoWifi = prefs.getBoolean(notifyNoWifiKey, true)
        set(value) {
            field = value
            prefs.put(notifyNoWifiKey, value)
        }

    private const val showBanTagKey = "show_ban_tag"
    var showBanTag = prefs.getBoolean(showBanTagKey, false)
        set(value) {
            field = value
            prefs.put(showBanTagKey, value)
        }

    private const val showRecommendHintKey = "show_recommend_hint"
    var showRecommendHint = prefs.getBoolean(showRecommendHintKey, true)
        set(value) {
            field = value
            prefs.put(showRecommendHintKey, value)
        }

    private const val showCopyRightHintKey = "show_copy_right_hint"
    var showCopyRight = prefs.getBoolean(showCopyRightHintKey, true)
        set(value) {
            field = value
            prefs.put(showCopyRightHintKey, value)
        }

    private const val showFavoriteRecommendKey = "show_favorite_recommend_hint"
    var showFavoriteRecommend = prefs.getBoolean(showFavoriteRecommendKey, true)
        set(value) {
            field = value
            prefs.put(showFavoriteRecommendKey, value)
        }

    private const val showNotifyHintKey = "show_notify_hint"
    var showNotifyHint = prefs.getBoolean(showNotifyHintKey, true)
        set(value) {
            field = value
            prefs.put(showNotifyHintKey, value)
        }



    private const val showWallPaperHintKey = "show_wall_paper_hint"
    var showWallPaperHint = prefs.getBoolean(showWallPaperHintKey, true)
        set(value) {
            field = value
            prefs.put(showWallPaperHintKey, value)
        }

    private const val hasNewNotificationKey = "has_new_notification"
    /**
     * Starts true before any server answer; ConfigStore's notification check overwrites it through
     * this setter.
     */
    var hasNewNotification = prefs.getBoolean(hasNewNotificationKey, true)
        set(value) {
            field = value
            prefs.put(hasNewNotificationKey, value)
        }

    private const val updateIgnoreKey = "update_ignore"

}
