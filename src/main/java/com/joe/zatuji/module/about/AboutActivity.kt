package com.joe.zatuji.module.about

import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.cache.ConfigStore
import com.privetra.cheetah.core.util.getVersionName
import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于：应用名、版本和版权说明
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initViews() {
        tvVersion.text = getVersionName()
        tvCopyright.text = ConfigStore.config.copyRight
    }
}
