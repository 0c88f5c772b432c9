package com.joe.zatuji.helper

import com.joe.zatuji.R
import com.joe.zatuji.cache.ConfigStore
import com.joe.zatuji.cache.SettingsStore
import com.privetra.cheetah.core.global.Global
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.net.util.NetworkUtil

object HintHelper {

    private fun showHint(message: String) {
        val title = ResGetter.string(R.string.hint_tips_title)
        DialogHelper.showConfirm(title, message)
    }

    /**
     * Each hint shows only once: its flag is cleared right after the dialog opens, and the result
     * says whether it was shown.
     */
    fun showWallpaperHint(): Boolean {
        if (SettingsStore.isShowWallPaperHint) {
            val s = ResGetter.string(R.string.wall_paper_hint)
            showHint(s)
            SettingsStore.isShowWallPaperHint = false
            return true
        }
        return false
    }

    fun showCopyRightHint(force: Boolean = false): Boolean {
        if (SettingsStore.isShowCopyRight || force) {
            showHint(ConfigStore.config.copyRight)
            SettingsStore.isShowCopyRight = false
            return true
        }
        return false
    }

    fun showRecommendHint(): Boolean {
        if (SettingsStore.isShowRecommendHint) {
            val s = ResGetter.string(R.string.recommend_hint)
            showHint(s)
            SettingsStore.isShowRecommendHint = false
            return true
        }
        return false
    }

    /**
     * Same text as showRecommendHint but tracked by a separate flag, so it can appear once more.
     */
    fun showRecommendHintAgain(): Boolean {
        if (SettingsStore.isShowFavoriteRecommend) {
            val s = ResGetter.string(R.string.recommend_hint)
            showHint(s)
            SettingsStore.isShowFavoriteRecommend = false
            return true
        }
        return false
    }

    fun showNotifyHint(): Boolean {
        if (SettingsStore.isShowNotifyHint) {
            val s = ResGetter.string(R.string.notify_hint)
            showHint(s)
            SettingsStore.isShowNotifyHint = false
            return true
        }
        return false
    }

    /**
     * Unlike the others, this never clears isNotifyNoWifi, so it shows on every call while off
     * Wi-Fi.
     */
    fun showNoWifiHint(): Boolean {
        if (!NetworkUtil.isWifiConnected(Global.context()) && SettingsStore.isNotifyNoWifi) {
            val s = ResGetter.string(R.string.content_no_wifi)
            showHint(s)
            return true
        } else {
            return false
        }
    }

}
