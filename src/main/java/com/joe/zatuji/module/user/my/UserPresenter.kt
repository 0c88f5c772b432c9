/*
 * Logic behind the user screen: it refreshes the view on login, logout and profile-change events
 * and routes logout, cache size, cache clearing and feedback through UserRepository. Every
 * subscription is passed to addDisposable. Cache results arrive as display strings shown through
 * showCacheSize, with "0B" shown when loading or clearing fails.
 */
package com.joe.zatuji.module.user.my

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.BasePresenter
import com.joe.zatuji.cache.SettingsStore
import com.joe.zatuji.event.ProfileChangedEvent
import com.joe.zatuji.event.LogoutEvent
import com.joe.zatuji.event.LoginEvent
import com.joe.zatuji.repo.UserRepository
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.logDebug

/**
 * @description 个人信息界面逻辑实现
 */
class UserPresenter(view: MyView) : BasePresenter<MyView>(view) {
    private val repo = UserRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onSaveState(outState: Bundle?) {
    }

    override fun onStart(owner: LifecycleOwner) {
        // Each handler only re-reads the user through refreshUser; view is null-checked because
        // the view may already be gone.
        eventBus().subscribe(LoginEvent::class.java) {
            view?.refreshUser()
        }

        eventBus().subscribe(LogoutEvent::class.java) {
            view?.refreshUser()
        }

        eventBus().subscribe(ProfileChangedEvent::class.java) {
            view?.refreshUser()
        }
    }

    override fun onDestroyed(owner: LifecycleOwner) {
        super.onDestroyed(owner)
        //销毁时按设置自动清除缓存
        if (SettingsStore.autoClear) {
            addDisposable(
                repo
                    .clearCache()
                    .subscribe({
                        logDebug("clear", "clear cache")
                    },{})
            )
        }
    }

    fun logout() {
        addDisposable(repo
            .logout()
            .subscribe({}, { handleError(it) }))
    }

    fun loadCacheSize(activity: Activity) {
        addDisposable(
        repo
            .getCacheSize()
            .subscribe({ t ->
                view!!.showCacheSize(t)
            }, {
                view!!.showCacheSize("0B")
            }))
    }

    fun clearCache() {
        // The message is shown before the request; both success and failure call hideLoading, and
        // success shows the size string the repository returns.
        view?.showError(ResGetter.string(R.string.clear_cache))
        addDisposable(
        repo
            .clearCache()
            .subscribe({ t ->
                view?.hideLoading()
                view!!.showCacheSize(t)
            }, {
                view?.hideLoading()
                view!!.showCacheSize("0B")
            }))
    }

    fun submitFeedback(text: String?) {
        // Null or empty text returns before any message or request.
        if (text == null || text.isEmpty()) return
        view?.showError(ResGetter.string(R.string.in_feedback))
        addDisposable(
        repo
            .sendFeedback(text)
            .subscribe({
                view?.showToast(ResGetter.string(R.string.feedback_success))
                view?.hideLoading()
            }, {
                // This path does not call hideLoading itself, unlike the success path.
                handleError(it)
            }))
    }
}
