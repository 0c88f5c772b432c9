/*
 * Loads the discover tag list as a Single, taking it from the remote "DiscoverTag" table or the
 * local "Discover_Tag" cache depending on ConfigStore.isExpired(). When expired, the remote query
 * goes first and falls back to the cache; otherwise the cache goes first and falls back to the
 * remote query. Either result is filtered by app version, written back to the cache, then passed
 * through BuilderFactory.create().
 */
package com.joe.zatuji.repo

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.cache.ConfigStore
import com.joe.zatuji.cache.FavoriteCache
import com.joe.zatuji.repo.bean.BaseListBean
import com.joe.zatuji.repo.bean.TagBean
import com.joe.zatuji.repo.bean.request.TableQueryParams
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.async.builder.BuilderFactory
import com.privetra.cheetah.core.util.getVersionCode
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class TagRepository : BmobRepository() {

    private fun readCache(): Single<BaseListBean<TagBean.Tag>> {
        return Single.create(CacheTagSubscriber)
    }

    private class TagListType : TypeToken<List<TagBean.Tag>>()

    private class TagBeanListType : TypeToken<BaseListBean<TagBean.Tag>>()

    fun getTags(): Single<List<TagBean.Tag>> {
        val type = TagBeanListType().type
        var single: Single<BaseListBean<TagBean.Tag>>

        if (ConfigStore.isExpired()) {
            single = queryList<BaseListBean<TagBean.Tag>>("DiscoverTag",
                    TableQueryParams(null, "order"),
                    type)
                    .doOnSuccess(SyncTimeConsumer)
                    .onErrorResumeNext { t: Throwable ->
                        try {
                            // If the cache read also fails, its error is replaced by the original
                            // remote error t, so subscribers see the network failure rather than
                            // the missing-cache error.
                            readCache().onErrorResumeNext(Single.error(t))
                        } catch (ex: Exception) {
                            //如果连缓存也没有，就抛出刚刚的错误。
                            throw t
                        }
                    }
        } else {
            // This fallback query skips SyncTimeConsumer, so the stored fetch time is not updated
            // on this path.
            single = readCache().onErrorResumeNext { _: Throwable ->
                queryList("DiscoverTag", TableQueryParams(null, "order"),
                        type)
            }
        }

        /**
         * Filtering runs before CacheSaver, so the cache only ever holds tags the current app
         * version accepts.
         */
        return single.map(VersionFilter)
                .doOnSuccess(CacheSaver)
                .compose(BuilderFactory.create())
    }

    private object CacheTagSubscriber : SingleOnSubscribe<BaseListBean<TagBean.Tag>> {
        override fun subscribe(it: SingleEmitter<BaseListBean<TagBean.Tag>>) {
            val type = TagListType().type
            // A null result means nothing is cached; the exception thrown here reaches subscribers
            // as onError through Single.create.
            val list = FavoriteCache.loadList<TagBean.Tag>("Discover_Tag", type)
                    ?: throw IllegalStateException("没有缓存")
            val bean = BaseListBean<TagBean.Tag>()
            bean.results = list
            it.onSuccess(bean)
        }
    }

    private object SyncTimeConsumer : Consumer<BaseListBean<TagBean.Tag>> {
        override fun accept(t: BaseListBean<TagBean.Tag>) {
            recordSyncTime(t)
        }

        fun recordSyncTime(bean: BaseListBean<TagBean.Tag>) {
            // Only the current time is stored; the bean's contents are not used.
            ConfigStore.setLastFetchTime(System.currentTimeMillis())
        }
    }

    private object VersionFilter : Function<BaseListBean<TagBean.Tag>, List<TagBean.Tag>> {
        override fun apply(value: BaseListBean<TagBean.Tag>): List<TagBean.Tag> {
            return filterByVersion(value)
        }

        private fun filterByVersion(origin: BaseListBean<TagBean.Tag>): List<TagBean.Tag> {
            val list = ArrayList<TagBean.Tag>()
            origin.results.forEach { tag ->
                if (tag.version <= PackageUtils.getContext().getVersionCode()) {
                    list.add(tag)
                }
            }
            return list
        }
    }

    private object CacheSaver : Consumer<List<TagBean.Tag>> {
        override fun accept(t: List<TagBean.Tag>) {
            saveToCache(t)
        }

        private fun saveToCache(list: List<TagBean.Tag>) {
            FavoriteCache.saveList("Discover_Tag", list)
        }
    }
}
