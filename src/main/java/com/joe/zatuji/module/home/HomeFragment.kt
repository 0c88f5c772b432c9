/*
 * Builds the home tab, a ViewPager with a MagicIndicator title strip whose tabs are chosen from
 * config, session and settings when the view is set up. The tab labels also serve as the keys
 * HomeAdapter uses to pick and look up child fragments. Each time the fragment is initialised or
 * shown again, it resets the activity title to the app name. Because the options menu is disabled
 * in initView, the menu callbacks are not invoked.
 */
package com.joe.zatuji.module.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragment
import com.joe.zatuji.cache.ConfigStore
import com.joe.zatuji.cache.SettingsStore
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.module.recommend.CollectionFragment
import com.joe.zatuji.module.recommend.RecommendFragment
import com.joe.zatuji.module.search.SearchActivity
import com.privetra.cheetah.core.tools.BundleBuilder
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import com.privetra.cheetah.core.util.startActivityFromFragment
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class HomeFragment : BaseFragment() {

    private fun updateTitle() {
        activity?.title = ResGetter.string(R.string.app_name)
    }

    private fun setupTabs() {
        // The first tab is always present. The second needs showRecommendCollection, and the third
        // needs a session, a non-null user with masterLevel of at least 10, and showBanTag. For
        // example, masterLevel 9 gives at most the first two. The order is fixed.
        val tabs = mutableListOf("推荐").apply {
            if (ConfigStore.config.showRecommendCollection) {
                add("图集")
            }

            if (UserKeeper.hasSession() && UserKeeper.user != null && UserKeeper.user!!.masterLevel >= 10 && SettingsStore.showBanTag) {
                add("封禁")
            }
        }

        val commonNavigator = CommonNavigator(activity)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = tabs.size

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(activity)
                colorTransitionPagerTitleView.normalColor = Color.GRAY
                colorTransitionPagerTitleView.selectedColor = Color.BLACK
                colorTransitionPagerTitleView.text = tabs[index]
                // Tapping a title moves the pager to the same index, because titles and pages
                // share the tabs list.
                colorTransitionPagerTitleView.setOnClickListener { homeViewPager.currentItem = index }

                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(activity)
                // The indicator line is drawn with these five colors.
                indicator.setColors(Color.parseColor("#ff4a42"),
                        Color.parseColor("#fcde64"),
                        Color.parseColor("#73e8f4"),
                        Color.parseColor("#76b0ff"),
                        Color.parseColor("#c683fe"))
                return indicator
            }
        }

        homeIndicator.navigator = commonNavigator

        // With only the first tab, the strip is hidden and never bound to the pager. The pager
        // still receives its adapter below.
        if (tabs.size > 1) {
            ViewPagerHelper.bind(homeIndicator, homeViewPager)
            homeIndicator.setVisible()
        } else {
            homeIndicator.setGone()
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        homeViewPager.adapter = HomeAdapter(childFragmentManager, tabs)
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView() {
        setHasOptionsMenu(false)
        updateTitle()
        setupTabs()
    }

    /**
     * This only runs if setHasOptionsMenu(true) is called, and initView passes false.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home, menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.icon_search -> {
                startActivityFromFragment(SearchActivity::class.java)
            }
        }
        return true
    }

    /**
     * On becoming visible again, the title is reset to the app name. This goes through
     * HomeActivity.setTitle and so also shows the app bar when that name is non-empty.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateTitle()
        }
    }

    /**
     * Maps each tab label to its page fragment, first trying a fragment found under that label as
     * a tag and otherwise creating one.
     */
    class HomeAdapter(private val fragmentManager: FragmentManager?, private val list: List<String>) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Fragment? {
            // The ban tab reuses RecommendFragment, set apart only by a "ban" argument of true.
            // The arguments are set on whichever instance the lookup or constructor yields. Labels
            // other than the two matched ones, including the first tab's, get a plain
            // RecommendFragment.
            return when (list[position]) {
                "封禁" -> (fragmentManager?.findFragmentByTag(list[position]) ?: RecommendFragment())
                        .apply { arguments = BundleBuilder.create().put("ban", true).build() }
                "图集" -> fragmentManager?.findFragmentByTag(list[position]) ?: CollectionFragment()
                else -> fragmentManager?.findFragmentByTag(list[position]) ?: RecommendFragment()
            }
        }
    }

    override fun initData(bundle: Bundle?) {
    }
}
