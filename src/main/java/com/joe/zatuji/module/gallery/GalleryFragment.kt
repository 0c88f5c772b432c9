/*
 * Lists the images saved in one FavoriteTag and turns user actions on them into calls on
 * GalleryPresenter. initData puts the tag from the arguments into presenter.tag and decides
 * whether the publish menu appears. A long press opens GalleryMenuDialog for the tag's owner, and
 * its recommend, set-front and delete callbacks reach the presenter, the latter two after a
 * confirm dialog. Results come back through GalleryView methods such as showPictureRemoved and
 * onPublished.
 */
package com.joe.zatuji.module.gallery

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.os.Bundle
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.Gallery
import com.joe.zatuji.view.GalleryMenuDialog
import com.joe.zatuji.view.InputDialog
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.mvp.inject.InjectPresenter

class GalleryFragment : BasePicListFragment<Gallery>(), GalleryView, GalleryMenuDialog.OnMenuClickListener {

    override fun createItemDelegate(): ItemBinder<Gallery, *> = GalleryAdapter()
    override fun getItemClass(): Class<Gallery> = Gallery::class.java

    /**
     * Built with this fragment as its view; createPresenter returns this same instance cast to the
     * base list type.
     */
    @InjectPresenter
    private val presenter: GalleryPresenter = GalleryPresenter(this)

    /**
     * Built on first use; on completion it closes itself and passes the typed reason to
     * presenter.recommend, which rejects empty text.
     */
    private val recommendView: InputDialog by lazy {
        InputDialog(activity).setOnCompleteListener { input, dialog ->
            dialog.dismiss()
            presenter.recommend(input)

        }
    }
    private val menuView: GalleryMenuDialog by lazy {
        GalleryMenuDialog(activity).setOnMenuClickListener(this)
    }

    override fun createPresenter(): BasePicListPresenter<StaggeredView> {
        return this.presenter as BasePicListPresenter<StaggeredView>
    }

    /**
     * The input is cleared on each opening so an earlier reason is not resent, and setPicture
     * stores the gallery so the later recommend call knows which picture to send.
     */
    override fun onRecommend(gallery: Gallery) {
        AnalyticsHelper.onEvent("recommend", mapOf("status" to "try"))
        recommendView.setTitleAndHint(ResGetter.string(R.string.recommend_reason), "")
        recommendView.show()
        recommendView.clearInput()
        presenter.setPicture(gallery)
    }

    override fun onFront(gallery: Gallery) {
        // setFront runs only from the confirm callback, so dismissing the dialog changes nothing.
        DialogHelper.showConfirm(ResGetter.string(R.string.set_as_front), ResGetter.string(R.string.set_front_hing)) {
            presenter.setFront(gallery)
            true
        }
    }

    override fun onDelete(gallery: Gallery) {
        DialogHelper.showConfirm(ResGetter.string(R.string.in_remove_gallery), ResGetter.string(R.string.delete_gallery_hint)) {
            presenter.delete(gallery)
            true
        }
    }

    // Only the owner of the tag gets the item menu
    override fun onItemLongClick(position: Int, item: Gallery): Boolean {
        // Compares the tag's owner id with the signed-in user's id; with no user signed in the
        // right side is null.
        if (presenter.tag.user_id == UserKeeper.user?.objectId) {
            menuView.show(item)
        }
        // The long press counts as consumed even when no menu opens.
        return true
    }

    override fun initView() {
        super.initView()
    }

    override fun onPublished() {
        // Hides this fragment's menu once published, so publish cannot be picked a second time.
        setMenuVisibility(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showPictureRemoved(position: Int, title: String) {
        // position is the index the presenter read before removing the item, and title carries the
        // lowered count.
        adapter.notifyItemRemoved(position)
        activity?.title = title
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery, menu)
    }

    override fun initData(extra: Bundle?) {
        // The cast throws if no "tag" argument is present; the menu shows only for an unlocked tag
        // of the user that is not yet published.
        presenter.tag = extra?.getSerializable("tag") as FavoriteTag
        setHasOptionsMenu(!presenter.tag.is_lock && presenter.tag.isMine() && !presenter.tag.publish)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_publish -> {
                showPublishDialog()
            }
        }

        // Every item counts as handled, including ones this method ignores.
        return true
    }

    private fun showPublishDialog() {
        // A locked tag gets a toast instead of the confirm dialog.
        if (presenter.tag.is_lock) {
            showToast(ResGetter.string(R.string.private_tag_cant_publish))
            return
        }
        DialogHelper.showConfirm(ResGetter.string(R.string.publish_tag_title), ResGetter.stringFormat(R.string.publish_tag_hint, presenter.tag.tag)) {
            presenter.publish()
            true
        }
    }

}
