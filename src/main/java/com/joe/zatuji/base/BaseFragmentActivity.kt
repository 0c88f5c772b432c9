/*
 * Base activity for screens that switch among fragments sharing one container. onCreate hides the
 * action bar unless isActionBarEnabled returns true. It calls setupFragment, initViews and
 * initData only after the fragments exist, so those hooks can use them. showFragment keeps
 * fragments added and hides them instead of replacing them, so a hidden fragment keeps its view.
 */
package com.joe.zatuji.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

/**
 * Hosts fragments in a container. After recreation initFragments finds them again by tag in
 * supportFragmentManager; otherwise createFragments builds them. setupFragment attaches the first.
 */
abstract class BaseFragmentActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initFragments(savedInstanceState: Bundle?)

    abstract fun createFragments()

    abstract fun setupFragment()

    open fun isActionBarEnabled() = false

    open fun initViews() {
    }

    open fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // A screen without the action bar shows only the toolbar it may set itself.
        if (!isActionBarEnabled()) {
            supportActionBar?.hide()
        }
        // After recreation the fragment manager restores the fragments that were added, so
        // building new ones here would put duplicates next to them.
        if (savedInstanceState != null) {
            initFragments(savedInstanceState)
        } else {
            createFragments()
        }
        setupFragment()
        initViews()
        initData()
    }

    fun addFragment(fragment: Fragment, containerId: Int, tag: String) {
        // Skipped when the fragment is already added, because adding the same instance twice
        // throws.
        if (!fragment.isAdded) {
            supportFragmentManager.beginTransaction().add(containerId, fragment, tag).commit()
        }
    }

    /**
     * Hides whatever is shown in the container and adds or shows the target, so both get
     * onHiddenChanged.
     */
    fun showFragment(fragment: Fragment, containerId: Int, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hides only fragments in this container that are still visible. The target is excluded so
        // that it is not hidden in the same transaction that shows it.
        supportFragmentManager.fragments
                .filter { it !== fragment && it.id == containerId && !it.isHidden }
                .forEach { transaction.hide(it) }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(containerId, fragment, tag)
        }
        transaction.commit()
    }
}
