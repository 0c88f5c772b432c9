/*
 * Loads another user's profile for OtherUserView. loadUser shows a spinner and fetches the user
 * from UserRepository. On success it hides the spinner, hands the user to the view and keeps it in
 * user, and failures go to handleError.
 */
package com.joe.zatuji.module.user.other

import android.os.Bundle

import com.joe.zatuji.base.BasePresenter
import com.joe.zatuji.repo.UserRepository
import com.joe.zatuji.repo.bean.User

class OtherUserPresenter(view: OtherUserView) : BasePresenter<OtherUserView>(view) {

    private val repository = UserRepository()

    lateinit var user: User

    override fun onCreate(bundle: Bundle?) {
    }

    override fun onSaveState(bundle: Bundle?) {
    }

    fun loadUser(id: String) {
        view?.showLoading()
        repository.queryUserInfo(id).subscribe({
            view?.hideLoading()
            view?.showUser(it)
            user = it
        }, {
            handleError(it)
        })
    }
}
