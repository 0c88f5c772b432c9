/*
 * Shows the user's favorite tags in a two-column grid and sends the tag actions (open, edit,
 * delete, download, publish) to FavoriteTagPresenter through confirmation or password dialogs.
 * Taps, long presses, the options menu and the binder's recommend button enter through the
 * listener overrides. For edit, delete, open and download, a locked tag first goes to
 * LockTagDialog with a numeric state, and onPwdSuccess replays the matching action once the
 * password checks out. Locked tags cannot be published at all. The presenter reports back through
 * the FavoriteView overrides, which drive the download dialog's progress and closing.
 */
package com.joe.zatuji.module.favorite

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.helper.HintHelper
import com.joe.zatuji.module.gallery.GalleryActivity
import com.joe.zatuji.repo.bean.Empty
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.view.DownloadTagDialog
import com.joe.zatuji.view.FavoriteTagDialog
import com.joe.zatuji.view.FavoriteTagMenuDialog
import com.joe.zatuji.view.LockTagDialog
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.mvp.inject.InjectPresenter

class FavoriteTagFragment : BasePicListFragment<FavoriteTag>(), FavoriteView, FavoriteTagDialog.OnCreateCallBack, FavoriteTagMenuDialog.OnMenuClickListener, LockTagDialog.OnPwdListener {
    /**
     * The state codes come from the callers below: 1 is edit, 2 is delete, 3 is open in the
     * gallery and 4 is download. Any other value does nothing. Each branch skips the lock check
     * that its caller already performed.
     */
    override fun onPwdSuccess(tag: FavoriteTag, state: Int) {
        //密码验证成功回调
        when (state) {
            1 -> createTagView.show(tag)

            2 -> delete(tag)

            3 -> GalleryActivity.start(activity!!, tag)

            4 -> presenter.downloadTagPictures(tag)
        }
    }

    /**
     * Closes the create, menu and lock dialogs so that none of them outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        createTagView.dismiss()
        editTagView.dismiss()
        lockTagView.dismiss()
    }

    /**
     * The options menu, with its add action, is visible only while editing is allowed.
     */
    override fun setEditable(editable: Boolean) {
        setMenuVisibility(editable)
    }

    /**
     * createPresenter also returns this field, so the base list and this fragment share one
     * presenter instance.
     */
    @InjectPresenter
    private val presenter: FavoriteTagPresenter = FavoriteTagPresenter(this)

    /**
     * One dialog serves both creating, through show(null), and editing, through show(tag). A newly
     * created tag comes back through onCreate.
     */
    private val createTagView by lazy {
        FavoriteTagDialog(activity).setOnCreateCallBack(this)
    }

    private val editTagView by lazy {
        FavoriteTagMenuDialog(activity).setOnMenuClickListener(this)
    }

    private val downloadView by lazy {
        DownloadTagDialog(activity!!)
    }

    /**
     * Password gate for locked tags. It hands the tag and the state it was shown with back to
     * onPwdSuccess.
     */
    private val lockTagView by lazy {
        LockTagDialog(activity).setOnPwdListener(this)
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_favorite
    }

    override fun initView() {
        super.initView()
        // The options menu has to be enabled here, or onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)

        updateTitle()
    }

    private fun updateTitle() {
        activity?.setTitle(ResGetter.string(R.string.tab_home_favorite))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createEmptyDelegate(): ItemBinder<Empty, *> {
        return EmptyBinder()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(activity, 2)
    }

    override fun onLoadMore() {

    }

    override fun createItemDelegate(): ItemBinder<FavoriteTag, *> {
        // The recommend button on each tag cell routes to onRecommend, which rejects locked tags
        // before asking whether to publish.
        val binder = FavoriteTagBinder(showRecommend = true)
        binder.setOnRecommendListener { tag: FavoriteTag -> onRecommend(tag) }
        return binder
    }

    override fun getItemClass(): Class<FavoriteTag> {
        return FavoriteTag::class.java
    }

    override fun createPresenter(): BasePicListPresenter<StaggeredView> {
        // The cast lets the base list fragment drive this same presenter through its generic view
        // type.
        return presenter as BasePicListPresenter<StaggeredView>
    }

    override fun onCreate(tag: FavoriteTag) {
        presenter.createTag(tag)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_favorite, menu)
    }

    override fun onDelete(tag: FavoriteTag) {
        // A locked tag waits for the password with state 2. Otherwise the request goes straight to
        // the delete confirmation.
        if (tag.is_lock) {
            lockTagView.show(tag, 2)
            return
        }
        delete(tag)
    }

    private fun delete(tag: FavoriteTag) {
        val title = getString(R.string.delete_tag)
        val msg = ResGetter.stringFormat(R.string.delete_tag_hint, tag.tag)
        // The tag is deleted only after the user confirms. The lambda's true is handed back to the
        // dialog helper.
        DialogHelper.showConfirm(title, msg, {
            presenter.deleteTag(tag)
            true
        })
    }

    override fun onDownload(tag: FavoriteTag) {
        if (tag.is_lock) {
            lockTagView.show(tag, 4)
            return
        }
        presenter.downloadTagPictures(tag)
    }

    override fun onEdit(tag: FavoriteTag) {
        if (tag.is_lock) {
            lockTagView.show(tag, 1)
            return
        }
        createTagView.show(tag)
    }

    override fun showDownload(tag: FavoriteTag) {
        // Cancelling the dialog stops the presenter's download. Progress arrives through
        // showCount, and hideProgress closes the dialog.
        downloadView.show(tag) {
            presenter.cancelDownload()
        }
    }

    override fun showCount(count: Int) {
        downloadView.updateProgress(count)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The title belongs to the hosting activity, so it is set again whenever this fragment
        // becomes visible.
        if (!hidden) {
            updateTitle()
        }
    }

    override fun onItemClick(position: Int, item: FavoriteTag) {
        // If the hint helper reports that it showed the recommend hint again, the tap is consumed
        // and nothing opens.
        if (HintHelper.showRecommendHintAgain()) {
            return
        }
        // 需要根据 is_lock 跳转
        if (item.is_lock) {
            lockTagView.show(item, 3)
            return
        }
        GalleryActivity.start(activity!!, item)
    }

    /**
     * A long press opens the tag menu and consumes the event whatever the lock state. The lock
     * checks happen per menu action in onEdit, onDelete and onDownload.
     */
    override fun onItemLongClick(position: Int, item: FavoriteTag): Boolean {
        editTagView.show(item)
        return true
    }

    /**
     * Only the add action does anything, but true is returned for every item, so no other handler
     * sees the selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_add) {
            createTagView.show(null)
        }
        return true
    }

    override fun onRecommend(tag: FavoriteTag) {
        // 验证是否私密
        if (tag.is_lock) {
            // A private tag is refused with an error before any publish confirmation appears.
            showError(ResGetter.string(R.string.private_tag_cant_publish))
            return
        }
        val title = ResGetter.string(R.string.publish_tag_title)
        val msg = ResGetter.stringFormat(R.string.publish_tag_hint, tag.tag)
        DialogHelper.showConfirm(title, msg, {
            presenter.publishTag(tag)
            true
        })
    }

    override fun onUpdate(tag: FavoriteTag) {
        presenter.updateTag(tag)
    }

    /**
     * When the download finishes, the progress dialog closes and a completion message is shown
     * through showError.
     */
    override fun hideProgress() {
        downloadView.dismiss()
        showError("下载完成")
    }

    companion object {
    }
}
