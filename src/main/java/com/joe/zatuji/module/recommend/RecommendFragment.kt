/*
 * Lists recommended pictures in the shared picture list. initData reads an optional user id ("id")
 * and a banned flag ("ban"), and createPresenter hands both to RecommendPresenter. A long press by
 * a signed-in user with master level 10 or more opens an input dialog for a reason. A confirm
 * dialog then calls presenter.ban or presenter.unban. The activity title is set again when the
 * view is built and whenever the fragment is shown again after being hidden.
 */
package com.joe.zatuji.module.recommend

import android.os.Bundle
import android.text.TextUtils
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListFragment
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.repo.bean.Recommend
import com.joe.zatuji.view.InputDialog
import com.privetra.cheetah.core.adapter.ItemBinder
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.mvp.inject.InjectPresenter

class RecommendFragment : BasePicListFragment<Recommend>() {

    /**
     * Created on the first review and then reused, so each showReviewDialog call sets its title,
     * hint and listener again.
     */
    private val banOrReleaseView: InputDialog by lazy { InputDialog(activity) }
    private var banned = false

    @InjectPresenter
    private val presenter = RecommendPresenter(this)
    private var userId: String? = ""

    override fun initData(bundle: Bundle?) {
        userId = bundle?.getString("id")
        // A missing bundle or a missing "ban" key both leave banned false.
        banned = bundle?.getBoolean("ban", false) ?: false
    }

    private fun showReviewDialog(recommend: Recommend) {
        with(banOrReleaseView){
            // recommend.show chooses the direction. When it is true, the dialog offers a ban and
            // its confirm calls ban. When it is false, both offer unban.
            setTitleAndHint(if(recommend.show) ResGetter.string(R.string.ban_title) else ResGetter.string(R.string.unban_title),
                if(recommend.show) ResGetter.string(R.string.ban_reason) else ResGetter.string(R.string.unban_reason))
            setOnCompleteListener(object : InputDialog.OnCompleteListener {
                override fun OnComplete(input: String, dialog: InputDialog) {
                    // An empty reason shows an error and leaves the input dialog open. Only a
                    // non-empty reason closes it and goes on to the confirm step.
                    if (TextUtils.isEmpty(input)) {
                        showError(ResGetter.string(R.string.reason_cant_be_null))
                    } else {
                        dialog.dismiss()
                        if (recommend.show) {
                            // The confirm callback calls the presenter and returns true.
                            // Cancelling calls neither ban nor unban.
                            DialogHelper.showConfirmWithCancel(ResGetter.string(R.string.ban_confirm),
                                    "确认要封禁 ${recommend.userNick} 所推荐的图片:${recommend.imgDesc}。封禁理由为:$input", confirm = {
                                presenter.ban(recommend, input)
                                return@showConfirmWithCancel true
                            })
                        } else {
                            DialogHelper.showConfirmWithCancel(ResGetter.string(R.string.unban_confirm),
                                    "确认要解封 ${recommend.userNick} 所推荐的图片:${recommend.imgDesc}。解封理由为:$input", confirm = {
                                presenter.unban(recommend, input)
                                return@showConfirmWithCancel true
                            })
                        }
                    }
                }
            })
            show()
        }
    }

    private fun setActivityTitle() {
        activity?.title = ResGetter.string(R.string.app_name)
    }

    override fun onItemLongClick(position: Int, picture: Recommend): Boolean {
        // only reviewers with master level 10 or above may ban or release a recommendation
        if (UserKeeper.hasSession() && UserKeeper.user != null && UserKeeper.user!!.masterLevel >= 10) {
            // For allowed reviewers, the base class decides the return value after the dialog
            // opens. Every other user gets true, and no dialog is shown.
            showReviewDialog(picture)
            return super.onItemLongClick(position, picture)
        }
        return true
    }

    override fun initView() {
        super.initView()

        setActivityTitle()
    }

    /**
     * The adapter gets true when no user id was passed.
     */
    override fun createItemDelegate(): ItemBinder<Recommend, *> = RecommendAdapter(TextUtils.isEmpty(userId))

    override fun getItemClass() = Recommend::class.java

    override fun createPresenter(): BasePicListPresenter<StaggeredView> {
        // Both values are copied once here, so initData must run first.
        presenter.setUserId(userId)
        presenter.setBannedOnly(banned)
        return presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            // 再次显示时，重新设置activity标题
            setActivityTitle()
        }
    }
}
