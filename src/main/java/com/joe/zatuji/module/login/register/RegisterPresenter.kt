/*
 * Keeps registration state between calls from RegisterFragment: avatarFile from a successful
 * upload and pendingParams from a passing validation. Calls have to come in order: uploadAvatar
 * succeeds, validateAndRegister passes and asks the view to confirm, then submitRegister sends
 * pendingParams. Each request is kept with addDisposable, and failures go to handleError.
 */
package com.joe.zatuji.module.login.register

import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.BasePresenter
import com.joe.zatuji.event.LoginEvent
import com.joe.zatuji.helper.Validator
import com.joe.zatuji.repo.UserRepository
import com.joe.zatuji.repo.bean.BmobFile
import com.joe.zatuji.repo.bean.request.RegisterParams
import com.privetra.cheetah.core.res.ResGetter

class RegisterPresenter(view: RegisterView) : BasePresenter<RegisterView>(view) {

    /**
     * 上传完头像的文件对象
     */
    private var avatarFile: BmobFile? = null

    /**
     * This is set only after every check in validateAndRegister passes, so submitRegister must not
     * run before that.
     */
    private var pendingParams: RegisterParams? = null

    private val repository = UserRepository()

    fun uploadAvatar(avatar: String) {
        view?.showError(ResGetter.string(R.string.in_upload))
        addDisposable(repository.uploadFile(avatar)
            .subscribe({
                avatarFile = it
                // A later upload replaces the stored file, so registration uses the most recent
                // avatar.
                view?.onAvatarUploaded(avatarFile!!.url)
                view?.hideLoading()
            }, {
                handleError(it)
            }))
    }

    fun validateAndRegister(account: String, nickName: String, pwd: String) {
        // The checks run in a fixed order: avatar, empty fields, email, then password. The first
        // failure shows a toast and stops. For example, with an avatar uploaded and an empty
        // account, the empty-field toast appears, not the email one.
        if (avatarFile == null) {
            view?.showToast("请先上传头像")
            return
        }
        if (account.isEmpty() || nickName.isEmpty() || pwd.isEmpty()) {
            view?.showToast("注册信息均不能为空")
            return
        }
        if (!Validator.isValidEmail(account)) {
            view?.showToast("邮箱格式不正确")
            return
        }
        if (!Validator.isValidPassword(pwd)) {
            view?.showToast("密码不能低于6位")
            return
        }
        // The account is passed twice, as the first and the last argument.
        pendingParams = RegisterParams(
            account,
            pwd,
            nickName,
            avatarFile!!.cdn,
            avatarFile!!.url,
            account
        )
        view?.confirmRegister(account)
    }

    fun submitRegister() {
        view?.showError("正在注册")
        addDisposable(repository.register(pendingParams!!)
            .subscribe({
                view?.hideLoading()
                view?.onRegisterSuccess(it)
                // The event is posted only after the success callbacks have run.
                eventBus().post(LoginEvent())
            }, {
                handleError(it)
            }))
    }

    override fun onSaveState(bundle: Bundle?) {

    }

    override fun onCreate(bundle: Bundle?) {

    }
}
