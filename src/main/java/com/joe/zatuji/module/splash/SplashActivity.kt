/*
 * Shows the app name and version, then opens HomeActivity and finishes itself after about half a
 * second; initViews records the start time and calls navigateToHome at once.
 */
package com.joe.zatuji.module.splash

import android.widget.ImageView
import android.widget.TextView
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.module.home.HomeActivity
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.getVersionName
import com.privetra.cheetah.core.util.startActivityAndFinish

/**
 * @description 启动界面
 */
class SplashActivity : BaseActivity() {
    private var startTime = 0L
    private var endTime = 0L
    private var elapsed = 0L

    override fun getLayoutId() = R.layout.activity_welcome

    override fun initViews() {
        val tvVersion: TextView = findViewById(R.id.tvVersion)

        tvVersion.text = ResGetter.string(R.string.app_name) + " " + getVersionName()
        startTime = System.currentTimeMillis()
        navigateToHome()
    }

    override fun initData() {
    }

    private fun navigateToHome() {
        endTime = System.currentTimeMillis()
        elapsed = endTime - startTime
        // Converts time already spent into the wait still owed toward a 500 ms minimum: 120 ms
        // spent gives 380 ms, while 500 ms or more gives 0. Since startTime is set just before,
        // the wait is nearly the full 500 ms.
        elapsed = if (elapsed < 500) 500 - elapsed else 0

        findViewById<ImageView>(R.id.ivBg).postDelayed({
            // Left with back during the delay, the splash opens nothing.
            if (!isFinishing) startActivityAndFinish(HomeActivity::class.java)
        }, elapsed)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
