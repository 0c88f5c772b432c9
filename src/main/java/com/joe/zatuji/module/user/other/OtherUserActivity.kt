/*
 * Shows another user's profile. The id from the launching intent decides whether the cached
 * logged-in user is shown directly or OtherUserPresenter fetches the user and calls back into
 * showUser. showUser fills in the avatar, name and verification badge, then builds two tabs by
 * binding a MagicIndicator navigator to a ViewPager whose adapter gives both pages the user's
 * objectId. The navigator and the adapter both read tabTitles, so they report the same page count
 * and order.
 */
package com.joe.zatuji.module.user.other

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.text.TextUtils
import android.view.MenuItem

import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.module.recommend.CollectionFragment
import com.joe.zatuji.module.recommend.RecommendFragment
import com.joe.zatuji.repo.bean.User
import com.privetra.cheetah.core.tools.BundleBuilder
import com.privetra.cheetah.core.util.loadImage
import com.privetra.cheetah.core.util.setInvisible
import com.privetra.cheetah.core.util.setVisible
import com.privetra.cheetah.mvp.inject.InjectPresenter

import kotlinx.android.synthetic.main.activity_other_user.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class OtherUserActivity : BaseActivity(), OtherUserView {

    companion object {
        /**
         * OtherUserAdapter builds the recommend page at index 0 and the collection page at index
         * 1, so the titles must stay in this order.
         */
        val tabTitles = listOf("推荐", "图集")
    }

    private var userId = ""

    @InjectPresenter
    private val presenter = OtherUserPresenter(this)

    override fun getLayoutId() = R.layout.activity_other_user

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts like back, and the item is still passed to the superclass afterwards.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun readIntent(intent: Intent) {
        userId = intent.getStringExtra("id")
    }

    override fun initData() {
        // When the id matches the logged-in user, the cached user is shown with no network call.
        // If no user is cached, the comparison is against null, so any id goes to the presenter.
        if (userId != UserKeeper.user?.objectId) {
            presenter.loadUser(userId)
        } else {
            showUser(UserKeeper.user!!)
        }
    }

    override fun showUser(user: User) {
        if (TextUtils.isEmpty(user.avatar)) {
            ivAvatar.loadImage(R.drawable.front_default)
        } else {
            ivAvatar.loadImage(user.avatar)
        }
        tvName.text = user.nickname
        // Level 0 hides the badge, and any other level shows that level's icon to the left of the
        // description text.
        if (user.verifiedLevel == 0) {
            tvVerified.setInvisible()
        } else {
            tvVerified.setCompoundDrawablesWithIntrinsicBounds(user.getVerifiedIcon(), 0, 0, 0)
            tvVerified.text = user.verifiedDesc
            tvVerified.setVisible()
        }

        // Tabs are built only once a user is shown, because the pager adapter needs the objectId.
        // Every showUser call builds a new navigator and adapter.
        initTabs(user)
    }

    private fun initTabs(user: User) {
        val navigator = CommonNavigator(this)
        navigator.setAdjustMode(true)

        navigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount() = tabTitles.size

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(this@OtherUserActivity)
                indicator.setColors(
                        Color.parseColor("#ff4a42"), Color.parseColor("#fcde64"),
                        Color.parseColor("#73e8f4"), Color.parseColor("#76b0ff"),
                        Color.parseColor("#c683fe"))
                return indicator
            }

            override fun getTitleView(context: Context?, position: Int): IPagerTitleView {
                val titleView = net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(this@OtherUserActivity)
                titleView.setNormalColor(Color.GRAY)
                titleView.setSelectedColor(Color.BLACK)
                titleView.text = tabTitles[position]
                // Tapping a title switches the pager, and ViewPagerHelper.bind below keeps the
                // indicator in step when the user swipes.
                titleView.setOnClickListener {
                    viewPager.setCurrentItem(position)
                }
                return titleView
            }
        })

        indicator.setNavigator(navigator)
        ViewPagerHelper.bind(indicator, viewPager)

        viewPager.adapter = OtherUserAdapter(supportFragmentManager, user.objectId)
    }

    /**
     * A fragment already registered under the tab title is reused. Otherwise position 0 gets a
     * RecommendFragment and any other position a CollectionFragment.
     */
    class OtherUserAdapter(private val fm: FragmentManager, private val id: String) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val title = tabTitles[position]
            var fragment: Fragment? = fm.findFragmentByTag(title)
            if (fragment == null) {
                fragment = if (position == 0) RecommendFragment() else CollectionFragment()
            }
            // Arguments are set on every call, for both found and new fragments, so each page
            // carries this adapter's id under "id".
            fragment.setArguments(BundleBuilder.create().put("id", id).build())
            return fragment
        }

        override fun getCount() = tabTitles.size
    }
}
