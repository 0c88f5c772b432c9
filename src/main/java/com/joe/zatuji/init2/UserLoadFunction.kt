/*
 * Maps the token-expired flag to a user request. A valid session queries the cached user's info by
 * objectId, and an expired one yields an empty User.
 */
package com.joe.zatuji.init2

import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.repo.UserRepository
import com.joe.zatuji.repo.bean.User
import io.reactivex.Single
import io.reactivex.functions.Function

class UserLoadFunction(private val repo: UserRepository) : Function<Boolean, Single<User>> {

    override fun apply(expired: Boolean): Single<User> {
        // update user info while the session is still valid
        return if (!expired) {
            // The !! relies on the caller having checked hasSession, which requires a non-null
            // user.
            val id = UserKeeper.user!!.objectId
            repo.queryUserInfo(id)
        } else {
            Single.just(User())
        }
    }

}
