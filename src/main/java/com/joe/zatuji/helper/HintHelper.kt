/*
 * Shows tip dialogs through DialogHelper.showConfirm, all under one shared title. Most methods
 * read a SettingsStore flag, show their text, clear the flag and return true, or return false if
 * the flag was off. A hint therefore appears at most once while its stored flag stays false. The
 * flag is cleared as the dialog opens, not when the user closes it.
 */
package com.joe.zatuji.helper

import com.joe.zatuji.R
import com.joe.zatuji.cache.ConfigStore
import com.joe.zatuji.cache.SettingsStore
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.net.util.NetworkUtil

object HintHelper {

    private fun showHint(message: String) {
        val title = ResGetter.string(R.string.hint_tips_title)
        DialogHelper.showConfirm(title, message)
    }

    fun showWallpaperHint(): Boolean {
        if (SettingsStore.showWallPaperHint) {
            val s = ResGetter.string(R.string.wall_paper_hint)
            showHint(s)
            // Cleared right after showing, not when the user closes the dialog.
            SettingsStore.showWallPaperHint = false
            return true
        }
        return false
    }

    /**
     * With force true, the text shows even if the flag is already false; the flag is then set
     * false again.
     */
    fun showCopyRightHint(force: Boolean = false): Boolean {
        if (SettingsStore.showCopyRight || force) {
            // The text comes from the loaded config rather than from string resources.
            showHint(ConfigStore.config.copyRight)
            SettingsStore.showCopyRight = false
            return true
        }
        return false
    }

    fun showRecommendHint(): Boolean {
        if (SettingsStore.showRecommendHint) {
            val s = ResGetter.string(R.string.recommend_hint)
            showHint(s)
            SettingsStore.showRecommendHint = false
            return true
        }
        return false
    }

    /**
     * Shows the same text as showRecommendHint under a separate flag, so it can appear a second
     * time.
     */
    fun showRecommendHintAgain(): Boolean {
        if (SettingsStore.showFavoriteRecommend) {
            val s = ResGetter.string(R.string.recommend_hint)
            showHint(s)
            SettingsStore.showFavoriteRecommend = false
            return true
        }
        return false
    }

    fun showNotifyHint(): Boolean {
        if (SettingsStore.showNotifyHint) {
            val s = ResGetter.string(R.string.notify_hint)
            showHint(s)
            SettingsStore.showNotifyHint = false
            return true
        }
        return false
    }

    /**
     * Unlike the others, this never clears notifyNoWifi, so it shows on every call while off
     * Wi-Fi.
     */
    fun showNoWifiHint(): Boolean {
        // Both conditions must hold: on Wi-Fi, or with notifyNoWifi false, it returns false.
        if (!NetworkUtil.isWifiConnected(PackageUtils.getContext()) && SettingsStore.notifyNoWifi) {
            val s = ResGetter.string(R.string.content_no_wifi)
            showHint(s)
            return true
        } else {
            return false
        }
    }

}
