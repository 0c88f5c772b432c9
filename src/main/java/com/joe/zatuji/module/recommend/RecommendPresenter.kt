package com.joe.zatuji.module.recommend

import android.os.Bundle
import android.text.TextUtils
import com.joe.zatuji.R
import com.joe.zatuji.base.staggered.BasePicListPresenter
import com.joe.zatuji.base.staggered.StaggeredView
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.repo.RecommendRepository
import com.joe.zatuji.repo.bean.Recommend
import com.privetra.cheetah.core.async.builder.BuilderFactory
import com.privetra.cheetah.core.res.ResGetter

class RecommendPresenter(view: StaggeredView) :
    BasePicListPresenter<StaggeredView>(view) {

    private var userId: String? = null

    private var bannedOnly: Boolean = false

    private val repo = RecommendRepository()

    override fun onCreate(savedState: Bundle?) {

    }

    override fun onSaveState(outState: Bundle?) {

    }

    override fun loadData(append: Boolean) {
        // When appending, skip is the smaller of page times TAKE and the number of rows already
        // shown. For example, page 2 with TAKE "20" gives 40, but if only 35 rows are shown it
        // gives 35. TAKE must parse as an integer or toInt throws.
        val skip = if (append) Math.min(page * TAKE.toInt(), displayItems.size) else 0
        // A null or empty userId loads the general list filtered by bannedOnly. Otherwise the
        // user list is loaded and bannedOnly is ignored.
        val query = if (TextUtils.isEmpty(userId)) {
            repo.queryRecommends(bannedOnly, skip, TAKE.toInt())
        } else {
            repo.queryUserRecommends(userId!!, skip, TAKE.toInt())
        }
        addDisposable(query.subscribe({ onDataLoaded(it, append) }, { onLoadError(it, append) }))
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun setBannedOnly(bannedOnly: Boolean) {
        this.bannedOnly = bannedOnly
    }

    fun ban(item: Recommend, reason: String) {
        setBanned(true, item, reason)
    }

    fun unban(item: Recommend, reason: String) {
        setBanned(false, item, reason)
    }

    private fun setBanned(banned: Boolean, recommend: Recommend, reason: String) {
        val id = recommend.objectId
        // A logged-in user is required; with none stored this throws before any request is made.
        val user = UserKeeper.user!!
        addDisposable(repo
            .manageRecommend(id, !banned, reason, user)
            .compose(BuilderFactory.create())
            .subscribe({
                view?.showError(if (banned) ResGetter.string(R.string.ban_success) else ResGetter.string(
                    R.string.unban_success))
                items.remove(recommend)
                view?.refresh()
            }, { handleError(it) })
        )
    }

}
