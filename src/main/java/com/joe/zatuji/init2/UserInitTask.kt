/*
 * Runs at URGENT priority and refreshes the cached user at startup when a session token exists.
 * The token check feeds UserLoadFunction, and the outcome is only logged.
 */
package com.joe.zatuji.init2

import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.repo.UserRepository
import com.privetra.cheetah.core.init.InitTask
import com.privetra.cheetah.core.util.logDebug
import com.privetra.cheetah.core.util.logInfo

class UserInitTask : InitTask() {

    override fun getPriority(): InitTask.Priority {
        return InitTask.Priority.URGENT
    }

    override fun execute() {
        val userRepo = UserRepository()
        // Without a session, nothing is requested.
        if (UserKeeper.hasSession()) {
            userRepo.checkTokenExpired()
                .flatMap(UserLoadFunction(userRepo))
                .subscribe({ user -> logDebug("user", "" + user) }, { t -> logInfo("user", "" + t) })
        }
    }
}
