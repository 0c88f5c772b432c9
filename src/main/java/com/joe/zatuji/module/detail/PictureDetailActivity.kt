/*
 * Full-screen pager over a list of pictures held by PictureDetailManager, with a floating button
 * menu for recommending, downloading, sharing and collecting the current picture. The activity
 * acts as the view for PictureDetailPresenter: button taps and page changes go to the presenter,
 * which calls back through showPictures, refreshPictures and showTags. Tapping a picture toggles
 * the button menu, and a long press offers to set it as wallpaper. Tag selection and tag creation
 * dialogs report back here, and their results are forwarded to the presenter.
 */
package com.joe.zatuji.module.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.Window
import android.view.WindowManager
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseActivity
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.helper.AnimationHelper
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.helper.HintHelper
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.IDetailPicture
import com.joe.zatuji.view.ChooseTagDialog
import com.joe.zatuji.view.FavoriteTagDialog
import com.joe.zatuji.view.InputDialog
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.permission.PermissionCallback
import com.privetra.cheetah.core.permission.PermissionUtil
import com.privetra.cheetah.mvp.inject.InjectPresenter
import kotlinx.android.synthetic.main.activity_pic_detail.*

class PictureDetailActivity : BaseActivity(),
    PicDetailAdapter.PicDetailListener,DetailView,
    ChooseTagDialog.OnChooseTagListener,
    ChooseTagDialog.OnCreateTagListener,
    FavoriteTagDialog.OnCreateCallBack{
    // Empty because only tag creation is used from the tag dialog here.
    override fun onUpdate(tag: FavoriteTag) {
        // do nothing
    }


    private val recommendView by lazy {
        // Built once and reused, so the same dialog instance keeps its listener across shows;
        // closing it hands the typed reason to the presenter.
        InputDialog(this).setOnCompleteListener { input, dialog ->
            dialog.dismiss()
            presenter.recommendPicture(input)
        }
    }

    private fun showRecommendDialog(){
        // Recommending needs a logged-in session; without one, a toast is shown and no dialog
        // opens.
        if(!UserKeeper.hasSession()){
            showToast(ResGetter.string(R.string.hint_not_login))
            return
        }
        AnalyticsHelper.onEvent("recommend", mapOf("status" to "try"))
        recommendView.setTitleAndHint(ResGetter.string(R.string.recommend_to_home),ResGetter.string(R.string.recommend_reason))
        recommendView.show()
        // Cleared after each show so that a reason typed earlier does not reappear in the reused
        // dialog.
        recommendView.clearInput()
    }

    override fun getLayoutId(): Int = R.layout.activity_pic_detail

    @InjectPresenter
    private val presenter = PictureDetailPresenter(this)

    private val adapter: PicDetailAdapter by lazy {
        PicDetailAdapter(this)
            .setListener(this)
    }

    private val collectView by lazy {
        ChooseTagDialog(this)
            .setCreateTagListener(this)
            .setOnChooseTagListener(this)
    }

    private val createTagView by lazy {
        FavoriteTagDialog(this)
            .setOnCreateCallBack(this)
    }

    // Whether the button menu is currently open; it is flipped as soon as an animation starts, not
    // when it ends.
    private var fabExpanded = false

    private fun toggleFabs(){
        // Taps that arrive while the menu is still animating are dropped, so overlapping
        // animations cannot leave fabExpanded out of step with the buttons.
        if(animating){
            return
        }

        animating = true

        if (fabExpanded){
            //开始进入缩起
            val animatorListener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            }
            fabExpanded = false
            AnimationHelper.getInstance().animateViews(true, animatorListener,fabCollect,fabShare,fabDownload,fabRecommend)

        } else {

            val animatorListener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            }
            fabExpanded = true
            AnimationHelper.getInstance().animateViews(false, animatorListener,fabCollect,fabShare,fabDownload,fabRecommend)
        }
    }

    // Set in toggleFabs and cleared only by the animation end listener.
    private var animating = false



    private fun shareOrDownload(share:Boolean){
        // Needs both storage permissions; if they are denied, the callback does nothing and the
        // tap has no visible effect.
        PermissionUtil.requestPermission(PackageUtils.getTopActivity(),object: PermissionCallback {
            override fun onGranted(permission: Array<out String>) {
                if(share){
                    presenter.sharePicture()
                    AnalyticsHelper.onEvent("share")
                }else{
                    AnalyticsHelper.onEvent("download")
                    presenter.downloadPicture()
                }
            }

            override fun onDenied(permission: Array<out String>) {
            }

        },arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE))
    }


    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.hide()

        fabRecommend.setOnClickListener {
            this.showRecommendDialog()
        }

        fabDownload.setOnClickListener {
            if(HintHelper.showCopyRightHint()){
                return@setOnClickListener
            }
            this.shareOrDownload(false)
        }

        fabShare.setOnClickListener {
            if(HintHelper.showCopyRightHint()){
                return@setOnClickListener
            }
            this.shareOrDownload(true)
        }

        fabCollect.setOnClickListener {
            // Only asks for the tags; the dialog opens later, when the presenter calls showTags.
            presenter.loadTags()
            AnalyticsHelper.onEvent("favorite")
        }

        vpDetail.setAdapter(adapter)
        vpDetail.setPageTransformer(true ,PictureSlideTransformer())
        vpDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The shared manager records the visible index, and the presenter may then fetch
                // more pictures when this page is near the end.
                PictureDetailManager.setPosition(position)
                presenter.checkLoadMore(position)
            }
        })

        // Posted so that the wallpaper hint runs after the pager has been laid out rather than
        // during initViews.
        vpDetail.post(PostRunner)
    }

    override fun onPicTap(position: Int, picBean: IDetailPicture) {
        toggleFabs()
    }

    override fun onPicLongClick(position: Int, picBean: IDetailPicture):Boolean {
        val title = ResGetter.string(R.string.waller_title)
        val hint = ResGetter.string(R.string.waller_hint)
        DialogHelper.showConfirm(title, hint) {
            //确认
            presenter.setAsWallpaper(picBean)
            true
        }

        // Returning true consumes the long press, so it is not also handled as a tap.
        return true
    }

    override fun showPictures(pictures: List<IDetailPicture>, currentPosition: Int) {
        // The pictures are set before the current item so that the index is checked against the
        // new count; ViewPager clamps an index past the last page.
        adapter.setPictures(pictures)
        vpDetail.setCurrentItem(currentPosition)
    }

    override fun refreshPictures() {
        // Reloads from the shared manager rather than from a list passed in, for example after
        // more pictures were added there.
        adapter.setPictures(PictureDetailManager.getPictures())
    }

    override fun showTags(data: List<FavoriteTag>) {
        collectView.show(data)
    }

    override fun onChooseTag(tag: FavoriteTag, dialog: ChooseTagDialog) {
        presenter.collectPicture(tag)
    }

    override fun onCreateTag(dialog: ChooseTagDialog) {
        createTagView.show(null)
    }

    override fun onCreate(tag: FavoriteTag) {
        presenter.createTag(tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content view is set, so both window calls come
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }

    // A single stateless Runnable, reused for every post.
    private object PostRunner : Runnable {
        override fun run() {
            HintHelper.showWallpaperHint()
        }
    }
}
