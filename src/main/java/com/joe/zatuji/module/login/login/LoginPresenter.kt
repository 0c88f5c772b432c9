/*
 * Checks login and password-reset input, then runs the matching UserRepository call and reports
 * the result to LoginView as toasts, loading state or a success callback. Both subscriptions are
 * passed to addDisposable, and errors go to the shared handleError.
 */
package com.joe.zatuji.module.login.login

import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.BasePresenter
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.event.LoginEvent
import com.joe.zatuji.helper.Validator
import com.joe.zatuji.repo.UserRepository
import com.privetra.cheetah.core.res.ResGetter

class LoginPresenter(view: LoginView) : BasePresenter<LoginView>(view) {
    private val userRepository = UserRepository()

    fun sendResetEmail(email: String) {
        if (!Validator.isValidEmail(email)) {
            view?.showToast("$email 不符合电子邮箱格式")
            return
        }
        // A new reset is refused until UserKeeper reports the last marked reset as expired.
        // markResetTime runs only when the repository returns true, so a failed reset does not
        // start the wait.
        if (UserKeeper.isResetExpired().not()) {
            view?.showToast("已经发送过重置邮件，一小时内不能重试")
            return
        }
        view?.showError(ResGetter.string(R.string.in_reset_pwd))
        addDisposable(userRepository.resetPassword(email).subscribe({
            if (it) {
                view?.showToast("重置密码邮件已发送到邮箱$email 中，请前往修改")
                UserKeeper.markResetTime()
            } else
                view?.showToast("重置密码失败！")
            // hideLoading runs on both the true and the false result; on an error, only
            // handleError runs.
            view?.hideLoading()
        }, this::handleError))
    }

    override fun onCreate(bundle: Bundle?) {
    }

    fun login(userName: String, password: String) {
        // Only emptiness is checked, so an account made only of spaces is still sent to the
        // repository.
        if (userName.isNotEmpty() && password.isNotEmpty()) {
            view?.showError(ResGetter.string(R.string.loading_in_login))
            addDisposable(userRepository.login(userName, password).subscribe({
                // The event is posted before onLoginSuccess, which finishes the host activity.
                eventBus().post(LoginEvent())
                view?.hideLoading()
                view?.onLoginSuccess(it)
            }, this::handleError))
        } else {
            view?.showToast(ResGetter.string(R.string.error_account_empty))
        }
    }

    override fun onSaveState(bundle: Bundle?) {
    }
}
