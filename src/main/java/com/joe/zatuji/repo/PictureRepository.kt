/*
 * Loads picture, collection and photo lists from the network and keeps a per-key copy of each
 * successful result in FavoriteCache. Each loader chains a network Single through a fallback
 * function, then a cache-saving consumer, then the shared BuilderFactory.create() transformer.
 * When a request fails, the fallback reads the last saved list for the same key and rethrows the
 * original error only when nothing is cached. Because the saver comes after the fallback, a list
 * recovered from cache is also saved again under its key. Search uses neither fallback nor cache.
 */
package com.joe.zatuji.repo

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.api.NetworkApi
import com.joe.zatuji.cache.FavoriteCache
import com.joe.zatuji.repo.bean.Picture
import com.joe.zatuji.repo.bean.TagBean
import com.joe.zatuji.repo.bean.UnSplashCollections
import com.joe.zatuji.repo.bean.UnSplashPhoto
import com.privetra.cheetah.core.async.builder.BuilderFactory

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class PictureRepository {

    /**
     * The raw tag string is the cache key here, used by both the fallback and the saver, so each
     * tag has its own cached list.
     */
    fun loadPicturesByTag(
        tag: String,
        limit: String,
        lastId: String,
    ): Single<List<Picture>> = NetworkApi.getHuabanService().getFavorites(tag, limit, lastId).onErrorResumeNext(PicturesFallback(
        lastId,
        tag)).doOnSuccess(PicturesCacheSaver(tag)).compose(BuilderFactory.create())

    /**
     * Falls back to the cached list only when loading the first page (empty lastId).
     */
    private class PicturesFallback(
        private val lastId: String,
        private val tag: String,
    ) : Function<Throwable,
            Single<List<Picture>>> {
        override fun apply(t: Throwable): Single<List<Picture>> {
            // An empty lastId marks the first page. For later pages the error is passed on, so a
            // cached first page never stands in for a later one.
            return if (lastId.isEmpty()) {
                Single.create {
                    // A null from the cache means nothing was stored for this key. Throwing t
                    // inside create makes the Single fail with the original network error.
                    val list: List<Picture> = FavoriteCache.loadList(
                        tag,
                        object : TypeToken<List<Picture>>() {}.type
                    ) ?: throw t
                    it.onSuccess(list)
                }
            } else {
                throw t
            }
        }
    }

    private class PicturesCacheSaver(private val tag: String) : Consumer<List<Picture>> {
        override fun accept(t: List<Picture>) {
            FavoriteCache.saveList(tag, t)
        }
    }

    /**
     * Only page and limit reach the request, and the tag only names the cache slot. Different tags
     * therefore get the same network list but keep separate cached copies.
     */
    fun loadCollections(
        tag: TagBean.Tag,
        limit: String,
        page: String,
    ): Single<List<UnSplashCollections>> = NetworkApi.getUnsplashService().getFeaturedCollections(page, limit).onErrorResumeNext(
        CollectionsFallback(tag)).doOnSuccess(CollectionsCacheSaver(tag)).compose(BuilderFactory.create())

    private class CollectionsFallback(
        private val tag: TagBean.Tag,
    ) : Function<Throwable, Single<List<UnSplashCollections>>> {
        override fun apply(t: Throwable): Single<List<UnSplashCollections>> = Single.create {
            val list: List<UnSplashCollections> = FavoriteCache.loadList(
                tag.name,
                object : TypeToken<List<UnSplashCollections>>() {}.type
            ) ?: throw t
            it.onSuccess(list)
        }
    }

    private class CollectionsCacheSaver(private val tag: TagBean.Tag) : Consumer<List<UnSplashCollections>> {
        override fun accept(t: List<UnSplashCollections>) {
            FavoriteCache.saveList(tag.name, t)
        }
    }

    fun loadTagPhotos(
        tag: TagBean.Tag,
        limit: String,
        page: String,
    ): Single<List<UnSplashPhoto>> {
        // The tag type picks the request. For example, a COLLECTIONS tag or any unknown type gets
        // an empty list at once, with no network call and no cache read or write.
        return when (tag.type) {
            // The request uses tag.requestName, while this branch's fallback and saver key the
            // cache by tag.name.
            TagBean.PHOTOS -> NetworkApi.getUnsplashService()
                .getPhotos(tag.requestName, page, limit)
                .onErrorResumeNext(PhotosFallback(tag))
                .doOnSuccess(PhotosCacheSaver(tag))
                .compose(BuilderFactory.create())
            // In this branch, both the fallback and the saver key the cache by tag.requestName,
            // the same value the request uses.
            TagBean.COLLECTION_PHOTOS -> NetworkApi.getUnsplashService().getCollectionPhotos(tag.requestName, page, limit).onErrorResumeNext(PhotosByRequestFallback(
                tag)).doOnSuccess(PhotosByRequestCacheSaver(tag)).compose(BuilderFactory.create())
            TagBean.COLLECTIONS -> Single.just(emptyList())

            else -> Single.just(emptyList())
        }
    }

    private class PhotosFallback(
        private val tag: TagBean.Tag,
    ) : Function<Throwable, Single<List<UnSplashPhoto>>> {
        override fun apply(t: Throwable): Single<List<UnSplashPhoto>> = Single.create {
            val list: List<UnSplashPhoto> = FavoriteCache.loadList(
                tag.name,
                object : TypeToken<List<UnSplashPhoto>>() {}.type
            ) ?: throw t
            it.onSuccess(list)
        }
    }

    private class PhotosCacheSaver(private val tag: TagBean.Tag) : Consumer<List<UnSplashPhoto>> {
        override fun accept(t: List<UnSplashPhoto>) {
            FavoriteCache.saveList(tag.name, t)
        }
    }

    private class PhotosByRequestFallback(
        private val tag: TagBean.Tag,
    ) : Function<Throwable, Single<List<UnSplashPhoto>>> {
        override fun apply(t: Throwable): Single<List<UnSplashPhoto>> = Single.create {
            val list: List<UnSplashPhoto> = FavoriteCache.loadList(
                tag.requestName,
                object : TypeToken<List<UnSplashPhoto>>() {}.type,
            ) ?: throw t
            it.onSuccess(list)
        }
    }

    private class PhotosByRequestCacheSaver(private val tag: TagBean.Tag) : Consumer<List<UnSplashPhoto>> {
        override fun accept(t: List<UnSplashPhoto>) {
            FavoriteCache.saveList(tag.requestName, t)
        }
    }

    /**
     * There is no fallback or saver here, so a failed search fails the Single and its results are
     * never cached.
     */
    fun searchPictures(
        page: Int,
        per: String,
        q: String,
    ): Single<List<Picture>> = NetworkApi.getHuabanService().searchPictures(page, per, q).compose(BuilderFactory.create())
}
