/*
 * Shows the login form and sends button clicks to LoginPresenter or to the host activity. If
 * UserKeeper holds a cached user, the form starts filled with that user's avatar, account and
 * password. The presenter reports back through the LoginView callbacks, and onLoginSuccess fills
 * the form with the returned user and then finishes the host activity. A password reset uses the
 * account field text as the email address and asks for confirmation first.
 */
package com.joe.zatuji.module.login.login

import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragment
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.helper.SimpleTextWatcher
import com.joe.zatuji.module.login.LoginActivity
import com.joe.zatuji.repo.bean.User
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.loadImage
import com.privetra.cheetah.mvp.inject.InjectPresenter
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment(), LoginView {
    @InjectPresenter
    private val presenter = LoginPresenter(this)

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onLoginSuccess(user: User) {
        ivAvatar.loadImage(user.avatar)
        etAccount.setText(user.username)
        etPwd.setText(user.password)
        activity?.finish()
    }

    override fun getLayoutId() = R.layout.fragment_login

    override fun initView() {
        // Each field reads UserKeeper.user again with a safe call instead of using one captured
        // value.
        if (UserKeeper.user != null) {
            ivAvatar.loadImage(UserKeeper.user?.avatar)
            etAccount.setText(UserKeeper.user?.username)
            etPwd.setText(UserKeeper.user?.password)
        }
        btnLogin.setOnClickListener {
            presenter.login(etAccount.text.toString(), etPwd.text.toString())
        }
        // This cast assumes the host is LoginActivity; any other host throws ClassCastException on
        // click.
        btnRegister.setOnClickListener {
            (activity as LoginActivity).showRegisterFragment()
        }
        btnResetPwd.setOnClickListener {
            triggerResetPwd()
        }
        etAccount.addTextChangedListener(AccountTextWatcher())
    }

    private fun triggerResetPwd() {
        // The dialog message uses the account text as it is when the dialog opens. The confirm
        // lambda reads the text again when pressed, starts the reset and returns true.
        DialogHelper.showConfirmWithCancel(
                ResGetter.string(R.string.reset_pwd_title),
                ResGetter.stringFormat(R.string.reset_pwd_hint, etAccount.text.toString()),
                confirm = { presenter.sendResetEmail(etAccount.text.toString());true }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private class AccountTextWatcher : SimpleTextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}
