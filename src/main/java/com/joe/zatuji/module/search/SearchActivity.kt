/*
 * Hosts the search screen: one SearchFragment placed in fl_container of the activity_searching
 * layout. initFragments either reuses the fragment restored under its tag or builds a new one, and
 * setupFragment adds it under that same tag. The toolbar's up arrow acts like the back key.
 */
package com.joe.zatuji.module.search

import android.os.Bundle
import android.view.MenuItem
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragmentActivity

class SearchActivity : BaseFragmentActivity() {

    private lateinit var searchFragment: SearchFragment

    override fun initFragments(savedInstanceState: Bundle?) {
        // Reuse the fragment restored under the "UnSplashSearch" tag, so a recreated activity
        // doesn't add a second copy. setupFragment uses the same tag.
        val f = supportFragmentManager.findFragmentByTag("UnSplashSearch") as SearchFragment?
        if (f != null) {
            searchFragment = f
        } else {
            createFragments()
        }
    }

    override fun createFragments() {
        searchFragment = SearchFragment()
    }

    override fun setupFragment() {
        addFragment(searchFragment, R.id.fl_container, "UnSplashSearch")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow is turned on by SearchFragment when it installs its toolbar, so
            // pressing it closes the screen the same way back does.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_searching
    }

    override fun initViews() {

    }

}
