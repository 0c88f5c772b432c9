/*
 * Shows the cached user's avatar, nickname and email, and lets each field and the password be
 * edited. Clicks open a reused InputDialog or ChangePwdDialog, input is validated here, and the
 * change goes through UserRepository. A successful profile update rebinds the views and sets
 * profileChanged. A picked avatar arrives in onActivityResult and is uploaded first; the returned
 * URL then goes through the same updateUser path. Every subscription is held by RxJavaManager so
 * onDestroy can cancel them, after posting ProfileChangedEvent if anything changed.
 */
package com.joe.zatuji.module.user.my.profile

import android.app.Activity
import android.content.Intent
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.picker.AvatarPicker
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.event.ProfileChangedEvent
import com.joe.zatuji.helper.Validator
import com.joe.zatuji.repo.UserRepository
import com.joe.zatuji.repo.bean.User
import com.joe.zatuji.repo.bean.request.ChangePwdParams
import com.joe.zatuji.repo.bean.request.UserUpdateParams
import com.joe.zatuji.view.ChangePwdDialog
import com.joe.zatuji.view.InputDialog
import com.privetra.cheetah.core.async.RxJavaManager
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.loadImage
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_profile.*

/**
 * 用户资料页面
 */
class ProfileActivity : BaseActivity() {

    private val repo by lazy { UserRepository() }
    private val manager by lazy { RxJavaManager() }

    private val inputView by lazy {
        InputDialog(this).apply {
            // One dialog serves both text fields; onInput reads the dialog's type to decide which
            // field the text belongs to.
            setOnCompleteListener { string, dialog -> onInput(string, dialog) }
        }
    }

    private val changePwdView by lazy {
        ChangePwdDialog(this).apply {
            setOnCompleteListener { oldPwd, newPwd, confirmPwd, dialog ->
                onChangePwd(oldPwd, newPwd, confirmPwd, dialog)
            }
        }
    }

    // Set only by a successful updateUser, so a password change alone never triggers the event in
    // onDestroy.
    private var profileChanged = false

    private fun bindUser(user: User) {
        val avatar = user.avatar
        // An empty avatar string falls back to the bundled default drawable.
        this.ivAvatar.loadImage(if (avatar.isEmpty()) R.drawable.front_default else user.avatar)
        this.tvNick.text = user.nickname
        this.tvEmail.text = user.email
    }

    private fun updateUser(params: UserUpdateParams) {
        // Shared by nickname, email and avatar changes; callers show the loading indicator first
        // and both branches hide it. The returned User rebinds all three views.
        val disposable = repo.updateUser(params)
                .subscribe({
                    bindUser(it)
                    hideLoading()
                    profileChanged = true
                }, {
                    showError(it.message)
                    hideLoading()
                })
        manager.addDisposable(disposable)
    }

    private fun uploadAvatar(media: LocalMedia) {
        showLoading(ResGetter.string(R.string.in_upload))

        val disposable = repo.uploadFile(media.compressPath)
                .subscribe({
                    // Loading stays visible here because updateUser hides it once the profile
                    // update finishes.
                    updateUser(UserUpdateParams(avatar = it.url, cdn = it.cdn))
                }, {
                    showError(it.message)
                    hideLoading()
                })
        manager.addDisposable(disposable)
    }

    private fun onInput(s: String, dialog: InputDialog) {
        dialog.dismiss()

        // showInput sets type to 0 for nickname and 1 for email; any other value just closes the
        // dialog.
        when (dialog.type) {
            0 -> changeNickname(s)
            1 -> changeEmail(s)
        }
    }

    private fun showInput(title: String, value: String, type: Int) {
        inputView.type = type
        // Clearing first stops text typed for one field from showing when the reused dialog opens
        // for the other.
        inputView.clearInput()
        inputView.setTitleAndHint(title, value)
        inputView.show()
    }

    private fun onChangePwd(oldPwd: String, newPwd: String, confirmPwd: String, dialog: ChangePwdDialog) {
        // Checks run in order and stop at the first failure, leaving the dialog open for
        // correction. For example, a correct old password reused as the new one reports
        // old_equals_new before the format is checked. The old password is compared with the copy
        // held in UserKeeper.
        val user = UserKeeper.user!!

        when {
            oldPwd != user.password -> showError(ResGetter.string(R.string.old_pwd_error))
            oldPwd == newPwd -> showError(ResGetter.string(R.string.old_equals_new))
            !Validator.isValidPassword(newPwd) -> showError(ResGetter.string(R.string.pwd_format_error))
            newPwd != confirmPwd -> showError(ResGetter.string(R.string.confirm_pwd_error))
            else -> {
                dialog.dismiss()
                showLoading(ResGetter.string(R.string.change_pwd))

                val disposable = repo.changePassword(ChangePwdParams(oldPwd, newPwd))
                        .subscribe({
                            showError(ResGetter.string(R.string.change_pwd_success))
                            hideLoading()
                        }, {
                            showError(it.message)
                            hideLoading()
                        })
                manager.addDisposable(disposable)
            }
        }
    }

    private fun changeNickname(s: String) {
        // Empty text sends no request and shows no message.
        if (s.isEmpty()) {
            return
        }

        showLoading(ResGetter.string(R.string.change_nickname))
        updateUser(UserUpdateParams(nickName = s))
    }

    private fun changeEmail(s: String) {
        when {
            // Empty input is ignored silently, while a malformed address reports an error; neither
            // sends a request.
            s.isEmpty() -> return
            !Validator.isValidEmail(s) -> {
                showError(ResGetter.string(R.string.email_format_error))
                return
            }
            else -> {
                showLoading(ResGetter.string(R.string.change_email))
                updateUser(UserUpdateParams(email = s))
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_profile

    override fun initViews() {
        // Requires a cached user; the !! throws if there is none.
        val user = UserKeeper.user!!
        bindUser(user)

        // 点击头像
        this.btnAvatar.setOnClickListener { AvatarPicker.show(this) }

        // 修改昵称
        this.btnNick.setOnClickListener {
            showInput(ResGetter.string(R.string.change_nickname), tvNick.text.toString(), 0)
        }

        // 修改密码
        this.btnPwd.setOnClickListener { changePwdView.show() }

        // 修改邮箱
        this.btnEmail.setOnClickListener {
            showInput(ResGetter.string(R.string.change_email), tvEmail.text.toString(), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the picture selector's choose request is handled.
        if (resultCode != Activity.RESULT_OK || requestCode != PictureConfig.CHOOSE_REQUEST) {
            return
        }

        val result = PictureSelector.obtainMultipleResult(data)
        // Only the first selected item is uploaded.
        if (result.size > 0) {
            uploadAvatar(result[0])
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (profileChanged) {
            // Posted before cancelAll so listeners learn of the change even though pending
            // requests are dropped.
            manager.post(ProfileChangedEvent())
        }
        manager.cancelAll()
        // These lazy dialogs are created here if they were never opened, just so they can be
        // dismissed.
        inputView.dismiss()
        changePwdView.dismiss()
    }
}
