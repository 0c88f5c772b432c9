/*
 * Reads the notification table newest first by -createdAt and tracks what has been fetched through
 * FavoriteCache under the key notification_app. getNotifications writes each successful fetch to
 * that cache, and hasNewNotifications compares a fresh fetch against it, so the check keeps
 * reporting new entries until getNotifications has run.
 */
package com.joe.zatuji.repo

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.cache.FavoriteCache
import com.joe.zatuji.repo.bean.BaseListBean
import com.joe.zatuji.repo.bean.Notification
import com.joe.zatuji.repo.bean.request.TableQueryParams
import com.privetra.cheetah.core.async.builder.BuilderFactory
import io.reactivex.Single

class NotificationRepository : BmobRepository() {

    fun getNotifications(): Single<List<Notification>> {
        return queryList<BaseListBean<Notification>>("notification",
                TableQueryParams(null, "-createdAt"),
                object : TypeToken<BaseListBean<Notification>>() {}.type)
                .map { it.results }
                .compose(BuilderFactory.create())
                .doOnSuccess { FavoriteCache.saveList("notification_app", it) }
    }

    fun hasNewNotifications(): Single<Boolean> {

        return queryList<BaseListBean<Notification>>("notification",
                TableQueryParams(null, "-createdAt"),
                object : TypeToken<BaseListBean<Notification>>() {}.type)
                .map { it.results }
                .map {
                    // new when nothing is cached yet or the cached count differs
                    val size = it.size
                    val cached = FavoriteCache.loadList<Notification>("notification_app", object : TypeToken<List<Notification>>() {}.type)
                    // Only the counts are compared: 5 cached and 5 fetched gives false even if
                    // entries changed, while 4 cached and 5 fetched gives true.
                    cached == null || size != cached.size
                }
                .compose(BuilderFactory.create())

    }
}
