/*
 * Manages favorite tags and their images in remote tables using the inherited addRecord,
 * queryList, updateRecord and deleteRecord helpers, and returns RxJava Singles that do nothing
 * until subscribed. Creating a tag stores the row and then links it to the current user. Adding an
 * image reuses a matching MyFavorite row if one exists, then links it to the tag and raises the
 * count. The list loaders map each response to its results, fall back to FavoriteCache when the
 * request fails, and then save the emitted list to the cache, so a cached list is saved again
 * after a fallback.
 */
package com.joe.zatuji.repo

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.joe.zatuji.cache.FavoriteCache
import com.joe.zatuji.repo.bean.BaseBmobBean
import com.joe.zatuji.repo.bean.BaseListBean
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.Gallery
import com.joe.zatuji.repo.bean.Pointer
import com.joe.zatuji.repo.bean.Related
import com.joe.zatuji.repo.bean.Relation
import com.joe.zatuji.repo.bean.request.GalleryMD5QueryParams
import com.joe.zatuji.repo.bean.request.GalleryQueryParams
import com.joe.zatuji.repo.bean.request.RecommendCollectionListParams
import com.joe.zatuji.repo.bean.request.RecommendUserCollectionListParams
import com.joe.zatuji.repo.bean.request.RelationQueryParams
import com.joe.zatuji.repo.bean.request.TableQueryParams
import com.joe.zatuji.repo.bean.request.TagUpdateParams
import com.joe.zatuji.repo.bean.request.UserUpdateParams
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.lang.reflect.Type

class FavoriteTagRepository : BmobRepository() {
    fun createTag(tag: FavoriteTag): Single<BaseBmobBean> {
        // The server's id and timestamps are copied onto the caller's tag, and the final map
        // discards the user-update response, so subscribers receive that same tag object with its
        // new objectId.
        return addRecord("FavoriteTag", tag)
                .flatMap { res ->
                    tag.objectId = res.objectId
                    tag.createdAt = res.createdAt
                    tag.updatedAt = res.updatedAt
                    // A one-pointer relation marked with add() is sent as the user's tag field,
                    // linking the new row to the user.
                    val relations = Relation()
                    relations.objects.add(Pointer("FavoriteTag", res.objectId))
                    relations.add()
                    // link the new tag to the current user
                    return@flatMap UserRepository().updateUser(UserUpdateParams(tag = relations))
                }
                .map<BaseBmobBean> { tag }
    }

    fun addImageToTag(tag: FavoriteTag, img: Gallery): Single<BaseBmobBean> {
        val type: Type = object : TypeToken<BaseListBean<Gallery>>() {}.type
        // URLs containing "&" are matched by md5, and all others by exact img_url. The null first
        // argument puts no relation restriction on the search, so it covers the whole MyFavorite
        // table.
        val params = if (img.img_url.contains("&")) {
            GalleryMD5QueryParams(null, img.md5)
        } else {
            GalleryQueryParams(null, img.img_url)
        }
        // reuse an already stored image, otherwise store it first
        return queryList<BaseListBean<Gallery>>("MyFavorite", TableQueryParams(params), type)
                .flatMap {
                    // If several rows match, only the first is linked.
                    if (it.results.size > 0) {
                        Single.just(it.results[0])
                    } else {
                        addRecord("MyFavorite", img)
                    }
                }
                .flatMap { res ->
                    val relations = Relation()
                    relations.add()
                    relations.objects.add(Pointer("MyFavorite", res.objectId))
                    // The new count comes from the caller's copy of the tag, not from the server.
                    // For example, a tag holding 4 is sent as number 5 even if the server's value
                    // has changed.
                    return@flatMap updateTag(tag.objectId, TagUpdateParams(number = tag.number + 1, img = relations))
                }
    }

    fun removeImageFromTag(tag: FavoriteTag, imgId: String): Single<BaseBmobBean> {
        val relations = Relation()
        relations.remove()
        relations.objects.add(Pointer("MyFavorite", imgId))
        val params = TagUpdateParams(img = relations)
        // The count is only lowered when it would stay non-negative. For example, number 1 sends 0
        // and clears front to an empty string, while number 0 sends only the relation removal with
        // no number set.
        if (tag.number - 1 >= 0) {
            params.number = tag.number - 1
            if (tag.number - 1 == 0) {
                params.front = ""
            }
        }
        return updateTag(tag.objectId, params)
    }

    // serves the cached tag list when the request fails
    private object TagQueryFallback : Function<Throwable, Single<List<FavoriteTag>>> {
        override fun apply(t: Throwable): Single<List<FavoriteTag>> {
            // If no cache exists, throwing inside create makes the Single fail with the original
            // request error instead of a new one.
            return Single.create {
                val cache = FavoriteCache.getFavorites()
                if (cache != null) {
                    it.onSuccess(cache)
                } else {
                    throw t
                }
            }
        }
    }

    private object TagListExtractor : Function<BaseListBean<FavoriteTag>, List<FavoriteTag>> {
        override fun apply(t: BaseListBean<FavoriteTag>): List<FavoriteTag> {
            return t.results
        }
    }

    /**
     * This runs for both network and cached results, so a fallback list is saved back unchanged.
     */
    private object TagListCacheWriter : Consumer<List<FavoriteTag>> {
        override fun accept(t: List<FavoriteTag>) {
            FavoriteCache.saveFavorites(t)
        }
    }

    /**
     * Fetches the FavoriteTag rows in the user's "tag" relation, ordered by number in descending
     * order.
     */
    fun loadUserTags(userId: String): Single<List<FavoriteTag>> {
        val type: Type = object : TypeToken<BaseListBean<FavoriteTag>>() {}.type
        val params = RelationQueryParams(Related(Pointer("_User", userId), "tag"))
        return queryList<BaseListBean<FavoriteTag>>("FavoriteTag", TableQueryParams(params, "-number"), type)
                .map(TagListExtractor)
                .onErrorResumeNext(TagQueryFallback)
                .doOnSuccess(TagListCacheWriter)
    }

    fun loadCollectionTags(userId: String?, skip: Int, limit: Int): Single<List<FavoriteTag>> {
        val type: Type = object : TypeToken<BaseListBean<FavoriteTag>>() {}.type
        // This table name is used only as the cache key. A null or empty userId selects the
        // recommended list, and otherwise the key is built from the user id.
        val table = if (TextUtils.isEmpty(userId)) {
            "recommend_collection"
        } else {
            "collection$userId"
        }
        val params = if (TextUtils.isEmpty(userId)) {
            RecommendCollectionListParams()
        } else {
            // TextUtils.isEmpty returned false for this value just above, so it is non-null here.
            RecommendUserCollectionListParams(userId!!)
        }
        // Results are paged with limit and skip and sorted by updatedAt, newest first.
        return queryList<BaseListBean<FavoriteTag>>("FavoriteTag", TableQueryParams(params, "-updatedAt", limit, skip, "user_info"), type)
                .map(TagListResultExtractor)
                .onErrorResumeNext { t: Throwable ->
                    Single.create {
                        val cache = FavoriteCache.loadList<FavoriteTag>(table, object : TypeToken<List<FavoriteTag>>() {}.type)
                        if (cache != null) {
                            it.onSuccess(cache)
                        } else {
                            throw t
                        }
                    }
                }.doOnSuccess {
                    // Every page is saved under the same key, so after pages at skip 0 and then
                    // skip 20 load, the cache holds only the second page. A later fallback returns
                    // that page.
                    FavoriteCache.saveList(table, it)
                }
    }

    private object TagListResultExtractor : Function<BaseListBean<FavoriteTag>, List<FavoriteTag>> {
        override fun apply(t: BaseListBean<FavoriteTag>): List<FavoriteTag> {
            return t.results
        }
    }

    /**
     * Both the image add/remove methods and updateTagUrl send their changes through this call.
     */
    fun updateTag(objectId: String, tag: TagUpdateParams): Single<BaseBmobBean> {
        return updateRecord("FavoriteTag", objectId, tag)
    }

    fun updateTagUrl(tagId: String, url: String): Single<BaseBmobBean> {
        // Only front is set, which replaces the tag's cover URL.
        return updateTag(tagId, TagUpdateParams(front = url))
    }

    /**
     * Only the FavoriteTag row's id is passed, so the user's tag relation and the linked
     * MyFavorite rows are not changed here.
     */
    fun deleteTag(tag: FavoriteTag): Single<Boolean> {
        return deleteRecord("FavoriteTag", tag.objectId)
    }

    /**
     * Uses the same URL-or-md5 matching as addImageToTag, but only within the tag's img relation.
     * An empty result means the image is not in this tag yet.
     */
    fun findMatchingImages(tag: FavoriteTag, img: Gallery): Single<List<Gallery>> {
        val type: Type = object : TypeToken<BaseListBean<Gallery>>() {}.type
        val params = if (img.img_url.contains("&")) {
            GalleryMD5QueryParams(Related(Pointer("FavoriteTag", tag.objectId), "img"), img.md5)
        } else {
            GalleryQueryParams(Related(Pointer("FavoriteTag", tag.objectId), "img"), img.img_url)
        }
        return queryList<BaseListBean<Gallery>>("MyFavorite", TableQueryParams(params), type)
                .map(GalleryResultsExtractor)
    }

    fun loadTagImages(tagId: String, limit: Int, skip: Int): Single<List<Gallery>> {
        val params = RelationQueryParams(Related(Pointer("FavoriteTag", tagId), "img"))
        val type: Type = object : TypeToken<BaseListBean<Gallery>>() {}.type
        return queryList<BaseListBean<Gallery>>("MyFavorite", TableQueryParams(params, "-updatedAt", limit, skip), type)
                .map(GalleryListExtractor)
                .onErrorResumeNext { t: Throwable ->
                    // only the first page falls back to the cache
                    if (skip == 0) {
                        // Only the first page (skip 0) falls back to the cache stored under tagId.
                        // Any other page passes the error on.
                        return@onErrorResumeNext Single.create {
                            val cache = FavoriteCache.loadList<Gallery>(tagId, object : TypeToken<List<Gallery>>() {}.type)
                            if (cache != null) {
                                it.onSuccess(cache)
                            } else {
                                throw t
                            }
                        }
                    } else {
                        throw t
                    }
                }.doOnSuccess {
                    // Pages at every offset are saved under the same tagId key. A later page
                    // therefore replaces the first one, and the skip-0 fallback can then return
                    // it.
                    FavoriteCache.saveList(tagId, it)
                }
    }

    /**
     * Maps the results for findMatchingImages.
     */
    private object GalleryResultsExtractor : Function<BaseListBean<Gallery>, List<Gallery>> {
        override fun apply(t: BaseListBean<Gallery>): List<Gallery> {
            return t.results
        }
    }

    /**
     * Maps the results for loadTagImages. It behaves the same as GalleryResultsExtractor.
     */
    private object GalleryListExtractor : Function<BaseListBean<Gallery>, List<Gallery>> {
        override fun apply(t: BaseListBean<Gallery>): List<Gallery> {
            return t.results
        }
    }
}
