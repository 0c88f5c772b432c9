/*
 * Shows the images of one favorite tag on a screen with a toolbar. start() packs the FavoriteTag
 * as the "tag" extra. initViews uses that extra to title the toolbar with the tag's name and
 * count. setupFragment hands all the extras to a GalleryFragment, which it adds under the fragment
 * tag "gallery". initFragments reuses a fragment found under that tag, while createFragments
 * always builds a new one.
 */
package com.joe.zatuji.module.gallery

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragmentActivity
import com.joe.zatuji.repo.bean.FavoriteTag
import com.privetra.cheetah.core.util.createClassJumper

class GalleryActivity : BaseFragmentActivity() {

    companion object {
        /**
         * With a null activity nothing is started.
         */
        fun start(activity: Activity?, tag: FavoriteTag) {
            activity?.createClassJumper(GalleryActivity::class.java)
                    ?.putExtra("tag", tag)
                    ?.start()
        }
    }


    private lateinit var galleryFragment: GalleryFragment

    override fun initFragments(savedInstanceState: Bundle?) {
        // Looking up "gallery" first lets a fragment the manager already holds be reused rather
        // than duplicated.
        galleryFragment = (supportFragmentManager.findFragmentByTag("gallery") as GalleryFragment?) ?: GalleryFragment()
    }

    override fun getLayoutId(): Int = R.layout.activity_gallery

    override fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The cast throws if the extra is missing; a tag "cats" holding 12 images gives the title
        // "cats(12)".
        intent.getSerializableExtra("tag").let {
            val tag = it as FavoriteTag
            title = "${tag.tag}(${tag.number})"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun setupFragment() {
        // Hands the "tag" extra to the fragment, where initData reads it.
        galleryFragment.arguments = intent.extras
        addFragment(galleryFragment, R.id.fl_container_gallery, "gallery")
    }

    override fun createFragments() {
        galleryFragment = GalleryFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar arrow acts as back, and the item still reaches super.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


}
