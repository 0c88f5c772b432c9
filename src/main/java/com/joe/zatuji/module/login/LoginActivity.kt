/*
 * Hosts the login and register screens as two fragments in the container fl_container_login.
 * setupFragment adds the login fragment, and showRegisterFragment, called from the login screen,
 * shows the register one. Each fragment has a string tag, so initFragments can reuse an instance
 * the fragment manager already holds instead of making a duplicate.
 */
package com.joe.zatuji.module.login

import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragmentActivity
import com.joe.zatuji.module.login.login.LoginFragment
import com.joe.zatuji.module.login.register.RegisterFragment

class LoginActivity : BaseFragmentActivity() {


    /**
     * These tags must match the ones given to addFragment and showFragment, or findFragmentByTag
     * will not find the existing fragments.
     */
    private val loginTag = "login"
    private val registerTag = "register"

    private lateinit var loginFragment: LoginFragment
    private lateinit var registerFragment: RegisterFragment

    override fun initFragments(savedInstanceState: Bundle?) {
        // Reuse fragments already held by the fragment manager, if any
        loginFragment = (supportFragmentManager.findFragmentByTag(loginTag) as LoginFragment?) ?: LoginFragment()

        registerFragment = (supportFragmentManager.findFragmentByTag(registerTag) as RegisterFragment?) ?: RegisterFragment()
    }

    override fun getLayoutId() = R.layout.activity_login

    override fun initViews() {
    }

    override fun initData() {
    }


    override fun setupFragment() {
        addFragment(loginFragment, R.id.fl_container_login, loginTag)
    }

    /**
     * Unlike initFragments, this always builds new instances and ignores any the fragment manager
     * holds.
     */
    override fun createFragments() {
        loginFragment = LoginFragment()
        registerFragment = RegisterFragment()
    }

    fun showRegisterFragment() {
        showFragment(registerFragment, R.id.fl_container_login, registerTag)
    }
}
