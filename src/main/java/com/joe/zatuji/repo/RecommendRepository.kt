/*
 * Stores and reads picture recommendations in the Recommend table, building on BmobRepository's
 * generic table calls. A submission first queries for a row with the same picture and adds one
 * only when none is found. The two list queries fall back to a list cached in FavoriteCache when
 * the network call fails. Every successful result is saved back to that cache, under a per-user
 * key for one query and a single shared key for the other. Moderation updates go through only for
 * users with a high enough master level.
 */
package com.joe.zatuji.repo

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.cache.FavoriteCache
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.repo.bean.BaseBmobBean
import com.joe.zatuji.repo.bean.BaseListBean
import com.joe.zatuji.repo.bean.IDetailPicture
import com.joe.zatuji.repo.bean.Recommend
import com.joe.zatuji.repo.bean.User
import com.joe.zatuji.repo.bean.request.RecommendListParams
import com.joe.zatuji.repo.bean.request.RecommendManageParams
import com.joe.zatuji.repo.bean.request.RecommendParams
import com.joe.zatuji.repo.bean.request.RecommendUserBanListParams
import com.joe.zatuji.repo.bean.request.RecommendUserListParams
import com.joe.zatuji.repo.bean.request.TableQueryParams
import com.privetra.cheetah.core.utils.Md5Util
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class RecommendRepository : BmobRepository() {

    companion object {

        private const val RECOMMEND_TABLE = "Recommend"
        private const val KEY_HOME_RECOMMENDS = "home_recommend"
        private const val KEY_USER_RECOMMENDS = "user_recommend"
    }

    fun recommendPicture(picture: IDetailPicture, desc: String): Single<BaseBmobBean> {
        // The logged-in user is read when the method is called, so calling without one throws at
        // once rather than through the returned Single.
        val user = UserKeeper.user!!
        // URLs containing '&' are matched by their MD5 instead of the raw URL
        val checkParams = if (picture.picUrl.contains("&")) {
            TableQueryParams(mapOf("md5" to Md5Util.toMd5(picture.picUrl)))
        } else {
            TableQueryParams(mapOf("img_url" to picture.picUrl))
        }

        return queryList<BaseListBean<Recommend>>(
                RECOMMEND_TABLE,
                checkParams,
                object : TypeToken<BaseListBean<Recommend>>() {}.type
        ).flatMap {
            // A null or empty results list means the picture is not yet recommended; any match
            // makes the throw below fail the Single with code 30002, and no record is written.
            if (it.results.isNullOrEmpty()) {
                // The md5 is stored for every picture, so a later duplicate check on a URL
                // containing '&' can find it.
                addRecord(RECOMMEND_TABLE, RecommendParams(
                        img = picture.picUrl,
                        type = picture.picType,
                        width = picture.picWidth,
                        height = picture.picHeight,
                        userId = user.objectId,
                        userNick = user.nickname,
                        img_desc = desc,
                        userAvatar = user.avatar,
                        userEmail = user.email,
                        md5 = Md5Util.toMd5(picture.picUrl)
                ))
            } else {
                throw ApiResponseException(30002, "已经有人推荐过了")
            }
        }
    }

    /**
     * Results are cached under KEY_USER_RECOMMENDS followed by id, so id abc gives
     * user_recommendabc. Because the cache fallback comes before doOnSuccess, a list served from
     * the cache is also written back to that same key.
     */
    fun queryUserRecommends(id: String, skip: Int, count: Int): Single<List<Recommend>> {
        val userId = UserKeeper.user?.objectId

        return queryList<BaseListBean<Recommend>>(
                RECOMMEND_TABLE, TableQueryParams(
                if (userId != id) {
                    RecommendUserListParams(id)
                } else {
                    RecommendUserBanListParams(id)
                },
                "-createdAt",
                count,
                skip
        ), object : TypeToken<BaseListBean<Recommend>>() {}.type
        ).map(UserRecommendResultsExtractor::extractResults)
                .onErrorResumeNext(UserRecommendCacheFallback(id)::fallbackToUserCache)
                .doOnSuccess(UserRecommendCacheWriter(id)::saveUserCache)
    }

    fun manageRecommend(
            id: String,
            show: Boolean,
            reason: String,
            master: User
    ): Single<BaseBmobBean> {
        // Levels below 10 are refused without any network call: level 9 gets error -5, while level
        // 10 proceeds to the update.
        if (master.masterLevel < 10) {
            return Single.error(ApiResponseException(-5, "权限不够"))
        }
        return updateRecord(
                RECOMMEND_TABLE, id, RecommendManageParams(
                isShow = show,
                message = reason,
                masterName = master.nickname,
                objectId = master.objectId
        )
        )
    }

    private object UserRecommendResultsExtractor {
        fun extractResults(it: BaseListBean<Recommend>): List<Recommend> {
            return it.results
        }
    }

    private class UserRecommendCacheFallback(private val id: String) {
        fun fallbackToUserCache(e: Throwable): Single<List<Recommend>> {
            // Throwing the original error inside create makes the Single fail with it, so callers
            // see the network error only when no cached list exists.
            return Single.create { emitter: SingleEmitter<List<Recommend>> ->
                val cache = FavoriteCache.loadList<Recommend>(KEY_USER_RECOMMENDS + this.id, object : TypeToken<List<Recommend>>() {}.type)
                if (cache != null) {
                    emitter.onSuccess(cache)
                } else {
                    throw e
                }
            }
        }
    }

    private class UserRecommendCacheWriter(private val id: String) {
        fun saveUserCache(list: List<Recommend>) {
            FavoriteCache.saveList<Recommend>(KEY_USER_RECOMMENDS + id, list)
        }
    }

    /**
     * The cache key is the same for every bannedOnly, skip and count, so a failed call returns
     * whichever list last succeeded, and that fallback list is saved again under the same key.
     */
    fun queryRecommends(bannedOnly: Boolean, skip: Int, count: Int): Single<List<Recommend>> {
        return queryList<BaseListBean<Recommend>>(
                RECOMMEND_TABLE,
                TableQueryParams(RecommendListParams(!bannedOnly), "-createdAt", count, skip, "user_info"),
                object : TypeToken<BaseListBean<Recommend>>() {}.type
        ).map(RecommendResultsExtractor::extractResults)
                .onErrorResumeNext(CachedRecommendFallback::fallbackToCache)
                .doOnSuccess(RecommendCacheWriter::saveCache)
    }

    private object RecommendResultsExtractor {
        fun extractResults(it: BaseListBean<Recommend>): List<Recommend> {
            return it.results
        }
    }

    private object CachedRecommendFallback {
        fun fallbackToCache(e: Throwable): Single<List<Recommend>> {
            return Single.create(CachedRecommendSubscriber(e))
        }

        private class CachedRecommendSubscriber(private val e: Throwable) : SingleOnSubscribe<List<Recommend>> {
            @Throws(Exception::class)
            override fun subscribe(it: SingleEmitter<List<Recommend>>) {
                val cache = FavoriteCache.loadList<Recommend>(KEY_HOME_RECOMMENDS, object : TypeToken<List<Recommend>>() {}.type)
                if (cache != null) {
                    it.onSuccess(cache)
                } else {
                    throw e
                }
            }
        }
    }

    private object RecommendCacheWriter {
        fun saveCache(list: List<Recommend>) {
            FavoriteCache.saveList<Recommend>(KEY_HOME_RECOMMENDS, list)
        }
    }
}
