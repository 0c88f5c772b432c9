/*
 * Settings screen that shows the current SettingsStore values and writes each change straight back
 * to the store. Three stateless listener objects each tie one switch to one SettingsStore flag.
 * The discover button opens a tag dialog that saves the default tag and shows its name as the
 * button hint.
 */
package com.joe.zatuji.module.setting

import android.view.MenuItem
import android.widget.CompoundButton
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.cache.SettingsStore
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.module.discover.DropMenuDialog
import com.joe.zatuji.module.user.my.profile.ProfileActivity
import com.joe.zatuji.view.SettingView
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import com.privetra.cheetah.core.util.startActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    // These are singletons with no state. position and buttonView are ignored, and only isChecked
    // is stored.
    object CacheCheckListener : SettingView.OnCheckedChangeListener {
        override fun onChecked(position: Int, buttonView: CompoundButton?, isChecked: Boolean) {
            SettingsStore.autoClear = isChecked
        }
    }

    object NoWifiCheckListener : SettingView.OnCheckedChangeListener {
        override fun onChecked(position: Int, buttonView: CompoundButton?, isChecked: Boolean) {
            SettingsStore.notifyNoWifi = isChecked
        }
    }

    object BanTagCheckListener : SettingView.OnCheckedChangeListener {
        override fun onChecked(position: Int, buttonView: CompoundButton?, isChecked: Boolean) {
            SettingsStore.showBanTag = isChecked
        }
    }

    // The dialog is built on the first tap only. Picking a tag saves it and updates the button
    // hint straight away.
    private val discoverMenuDialog by lazy {
        DropMenuDialog(this).setOnTagSelectedListener(DropMenuDialog.OnTagSelectedListener {
            SettingsStore.defaultTag = it
            this@SettingActivity.btnDiscover.hint = it.name
        })
    }

    override fun getLayoutId() = R.layout.activity_setting

    override fun initViews() {
        setSupportActionBar(toolbar)
        title = getString(R.string.title_setting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        btnDiscover.hint = SettingsStore.defaultTag.name
        // The stored values are applied before the listeners are attached below, so loading them
        // writes nothing back to the store.
        btnCache.setCheckedImmediately(SettingsStore.autoClear)
        btnNoWifi.setCheckedImmediately(SettingsStore.notifyNoWifi)
        btnBanTag.setCheckedImmediately(SettingsStore.showBanTag)

        btnDiscover.setOnClickListener { discoverMenuDialog.show() }
        // Profile editing opens here with no session check, unlike the ban-tag switch.
        btnProfileEdit.setOnClickListener { startActivity(ProfileActivity::class.java) }
        btnCache.setOnCheckedChangeListener(CacheCheckListener)
        btnNoWifi.setOnCheckedChangeListener(NoWifiCheckListener)

        // Only a signed-in user with masterLevel 10 or higher sees the ban-tag switch. Otherwise
        // it is hidden and gets no listener, so this screen never changes showBanTag for them.
        if (UserKeeper.hasSession() && UserKeeper.user != null && UserKeeper.user!!.masterLevel >= 10) {
            btnBanTag.setVisible()
            btnBanTag.setOnCheckedChangeListener(BanTagCheckListener)
        } else {
            btnBanTag.setGone()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in initViews goes back the same way as the back key.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
