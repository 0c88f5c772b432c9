/*
 * Opens a CollectionsFragment for one TagBean.Tag, which start passes as the "tag" extra.
 * initFragments reuses a fragment already registered under "gallery" or builds a new one, and
 * createFragments always builds a fresh one. setupFragment hands that fragment the tag before
 * adding it to the container. initViews installs the toolbar, titles it with the tag name and
 * enables the up arrow, which onOptionsItemSelected turns into a back press.
 */
package com.joe.zatuji.module.collections

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragmentActivity
import com.joe.zatuji.repo.bean.TagBean
import com.privetra.cheetah.core.util.createClassJumper

class CollectionsActivity: BaseFragmentActivity() {

    companion object {
        fun start(activity: Activity, tag: TagBean.Tag){
            activity.createClassJumper(CollectionsActivity::class.java)
                .putExtra("tag", tag)
                .start()
        }
    }

    private lateinit var collectionsFragment: CollectionsFragment

    override fun initFragments(bundle: Bundle?) {
        val tag = "gallery"
        collectionsFragment = supportFragmentManager.findFragmentByTag(tag) as CollectionsFragment?
            ?: CollectionsFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gallery
    }

    override fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // Needs the extra set by start; without it, the cast to a non-null Tag throws.
        val tag = intent.getParcelableExtra<Parcelable>("tag") as TagBean.Tag
        title = tag.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun setupFragment() {
        val tag = intent.getParcelableExtra<Parcelable>("tag") as TagBean.Tag
        collectionsFragment.loadTag(tag)
        // The tag has to match the lookup in initFragments.
        addFragment(collectionsFragment, R.id.fl_container_gallery, "gallery")
    }

    override fun createFragments() {
        collectionsFragment = CollectionsFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home-> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
