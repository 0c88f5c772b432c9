/*
 * Profile screen showing avatar, nickname, cache size and the notification dot, with entries to
 * login, profile, settings, about, feedback, update check and notifications. UserPresenter does
 * the repository work and calls back into showCacheSize and refreshUser, while refreshUser reads
 * UserKeeper directly. initView draws the user, wires every click and asks for the cache size;
 * onHiddenChanged asks again each time the fragment becomes visible. The notification dot follows
 * SettingsStore.hasNewNotification, which opening notifications clears.
 */
package com.joe.zatuji.module.user.my

import android.os.Bundle
import android.view.View
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragment
import com.joe.zatuji.cache.SettingsStore
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.helper.HintHelper
import com.joe.zatuji.module.about.AboutActivity
import com.joe.zatuji.module.login.LoginActivity
import com.joe.zatuji.module.notification.NotificationActivity
import com.joe.zatuji.module.setting.SettingActivity
import com.joe.zatuji.module.user.other.OtherUserActivity
import com.joe.zatuji.repo.UpdateChecker
import com.joe.zatuji.view.InputDialog
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.createJumperFromFragment
import com.privetra.cheetah.core.util.loadImage
import com.privetra.cheetah.core.util.setInvisible
import com.privetra.cheetah.core.util.setVisible
import com.privetra.cheetah.core.util.startActivityFromFragment
import com.privetra.cheetah.mvp.inject.InjectPresenter
import kotlinx.android.synthetic.main.fragment_user.*

/**
 * @description 个人信息界面
 */
class UserFragment : BaseFragment(), MyView {

    @InjectPresenter
    private val presenter: UserPresenter = UserPresenter(this)

    //反馈界面
    private val feedBackView by lazy {
        // Built on the first feedback click and reused afterwards; completing it dismisses the
        // dialog and passes the text to submitFeedback, which drops null or empty text.
        InputDialog(activity)
            .setOnCompleteListener(object : InputDialog.OnCompleteListener {
                override fun OnComplete(text: String?, v: InputDialog?) {
                    v!!.dismiss()
                    presenter.submitFeedback(text)
                }
            })
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun showCacheSize(cache: String) {
        tvCache.text = cache
    }

    // Rebuilds the avatar, nickname and logout button from UserKeeper. The presenter also runs this
    // on user, session and profile change events.
    override fun refreshUser() {
        // The !! reads assume UserKeeper.user is non-null whenever a session exists; an empty
        // avatar string falls back to the default drawable.
        if (UserKeeper.hasSession()) {
            val avatar = UserKeeper.user!!.avatar
            if (avatar.isEmpty()) {
                ivAvatar.loadImage(R.drawable.front_default)
            } else {
                ivAvatar.loadImage(avatar)
            }
            tvNick.text = UserKeeper.user!!.nickname
            //切换用户后显示退出登录按钮
            btnLogOut.setVisible()
        } else {
            //没有登录用户时显示默认头像，点击后跳转到登录页面
            ivAvatar.loadImage(R.drawable.front_default)
            tvNick.text = ResGetter.string(R.string.login_or_register)
            btnLogOut.setInvisible()
        }
    }

    override fun getLayoutId() = R.layout.fragment_user

    override fun initView() {
        // Runs before the listeners are set so the header matches the current session as soon as
        // the view is built.
        refreshUser()
        ivAvatar.setOnClickListener {
            openProfile()
        }

        tvNick.setOnClickListener {
            openProfile()
        }

        btnLogOut.setOnClickListener {
            presenter.logout()
        }

        btnSetting.setOnClickListener {
            startActivityFromFragment(SettingActivity::class.java)
        }

        btnCopyright.setOnClickListener(CopyrightClickListener)

        // The !! requires the fragment to be attached to an activity when initView runs.
        presenter.loadCacheSize(activity!!)
        activity?.setTitle("")

        btnCacheClear.setOnClickListener {
            presenter.clearCache()
        }

        btnAbout.setOnClickListener {
            AnalyticsHelper.onEvent("about")
            startActivityFromFragment(AboutActivity::class.java)
        }

        btnFeedBack.setOnClickListener {
            // The dialog is reused, so title and empty hint are set again before every show.
            feedBackView.setTitleAndHint(ResGetter.string(R.string.feedback_title), "")
            feedBackView.show()
        }

        btnUpdate.setOnClickListener {
            UpdateChecker.checkUpdateWithView(this)
        }

        btnNotification.setOnClickListener {
            startActivityFromFragment(NotificationActivity::class.java)
            AnalyticsHelper.onEvent("notification")
            // Clearing the stored flag keeps the dot hidden on later initView runs, which read it
            // below.
            SettingsStore.hasNewNotification = false
            ivNewNotification.setInvisible()
        }

        HintHelper.showNotifyHint()

        if (SettingsStore.hasNewNotification) {
            ivNewNotification.setVisible()

        } else {
            ivNewNotification.setInvisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the hidden-to-shown change reloads the cache size; hiding does nothing extra.
        if (!hidden) {
            presenter.loadCacheSize(activity!!)
            activity?.setTitle("")
        }
    }

    private fun openProfile() {
        // A logged-in user opens their own page with objectId as the "id" extra; if
        // createJumperFromFragment returns null, the safe calls skip the launch.
        if (UserKeeper.hasSession()) {
            createJumperFromFragment(OtherUserActivity::class.java)
                ?.putExtra("id", UserKeeper.user?.objectId)
                ?.start()

        } else {
            startActivityFromFragment(LoginActivity::class.java)
        }
    }

    /**
     * 显示版权提示
     */
    private object CopyrightClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            HintHelper.showCopyRightHint(true)
        }
    }
}
