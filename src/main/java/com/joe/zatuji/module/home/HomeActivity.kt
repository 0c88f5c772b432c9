/*
 * Hosts the main screen, where clicks on the floating toolbar's bottom menu swap one of four
 * fragments (home, discover, favorite, user) into a single container or open the search screen.
 * The fragments are either recovered by tag from the fragment manager in initFragments or built
 * fresh in createFragments. setupFragment then adds only the home fragment. Each tab's title
 * string is also its fragment tag, so lookup and switching depend on those strings staying
 * identical. Any title set on the activity, including HomeFragment's, goes through setTitle, which
 * shows or hides the app bar.
 */
package com.joe.zatuji.module.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.MenuItem
import com.github.rubensousa.floatingtoolbar.FloatingToolbar
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragmentActivity
import com.joe.zatuji.helper.HintHelper
import com.joe.zatuji.module.discover.DiscoverTagFragment
import com.joe.zatuji.module.favorite.FavoriteTagFragment
import com.joe.zatuji.module.search.SearchActivity
import com.joe.zatuji.module.user.my.UserFragment
import com.joe.zatuji.repo.UpdateChecker
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.setGone
import com.privetra.cheetah.core.util.setVisible
import com.privetra.cheetah.core.util.startActivity
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseFragmentActivity(), FloatingToolbar.ItemClickListener {

    // These are read once, when the activity object is constructed, and serve both as the
    // displayed title and as the fragment tag.
    private val homeTitle = ResGetter.string(R.string.tab_home_title)
    private val userTitle = ResGetter.string(R.string.tab_home_user)
    private val discoverTitle = ResGetter.string(R.string.tab_home_discover)
    private val favoriteTitle = ResGetter.string(R.string.tab_home_favorite)

    private lateinit var homeFragment: HomeFragment
    private lateinit var userFragment: UserFragment

    private lateinit var favoriteTagFragment: FavoriteTagFragment
    private lateinit var discoverFragment: DiscoverTagFragment

    // A null or empty title hides the whole app bar, and any other title shows it again.
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        when {
            TextUtils.isEmpty(title) -> appbar.setGone()
            else -> appbar.setVisible()
        }
    }

    override fun getLayoutId() = R.layout.activity_home

    override fun isActionBarEnabled() = true

    override fun initViews() {
        setSupportActionBar(toolbar)
        bottomMenu.attachFab(btnFab)
        bottomMenu.setClickListener(this)

        // Posting defers the hints until after initViews returns. showNoWifiHint runs only when
        // showRecommendHint returns false, so at most one of the two is shown.
        toolbar.post {
            if (!HintHelper.showRecommendHint()) {
                HintHelper.showNoWifiHint()
            }
        }

        UpdateChecker.checkUpdate()
    }

    override fun onItemClick(item: MenuItem) {
        switchTab(item)
    }

    override fun onItemLongClick(item: MenuItem?) {
        // do nothing
    }

    override fun initFragments(bundle: Bundle?) {
        // Reusing a fragment already registered under its title tag, for example after the
        // activity is recreated, avoids adding a second copy to the container. Only when nothing
        // is found is a new instance made.
        homeFragment = (supportFragmentManager.findFragmentByTag(homeTitle) as HomeFragment?) ?: HomeFragment()
        userFragment = (supportFragmentManager.findFragmentByTag(userTitle) as UserFragment?) ?: UserFragment()

        favoriteTagFragment = (supportFragmentManager.findFragmentByTag(favoriteTitle) as FavoriteTagFragment?) ?: FavoriteTagFragment()
        discoverFragment = (supportFragmentManager.findFragmentByTag(discoverTitle) as DiscoverTagFragment?) ?: DiscoverTagFragment()
    }

    override fun setupFragment() {
        addFragment(homeFragment, R.id.fl_container_home, homeTitle)
    }

    override fun createFragments() {
        homeFragment = HomeFragment()
        userFragment = UserFragment()

        favoriteTagFragment = FavoriteTagFragment()
        discoverFragment = DiscoverTagFragment()
    }

    // Title and fragment default to home, so an unhandled item id falls back to the home tab. For
    // example, action_favorite leads to showFragment(favoriteTagFragment, fl_container_home,
    // favoriteTitle).
    private fun switchTab(item: MenuItem) {
        var title = homeTitle
        var fragment: Fragment? = homeFragment

        when (item.itemId) {
            R.id.action_home -> {
                title = homeTitle
                fragment = homeFragment
            }
            R.id.action_discover -> {
                title = discoverTitle
                fragment = discoverFragment
            }
            R.id.action_favorite -> {
                title = favoriteTitle
                fragment = favoriteTagFragment
            }
            R.id.action_setting -> {
                title = userTitle
                fragment = userFragment
            }
            R.id.action_search -> {
                // Search opens a separate activity instead of a tab. The null fragment skips the
                // switch below, and the current tab and title stay as they are.
                fragment = null

                startActivity(SearchActivity::class.java)
            }
        }

        fragment?.let {
            showFragment(it, R.id.fl_container_home, title)
        }
    }
}
