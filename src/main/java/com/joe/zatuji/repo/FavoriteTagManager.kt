/*
 * Wraps a lazily built FavoriteTagRepository for creating tags, adding galleries to tags, checking
 * membership and loading a user's tags, and chains ImageDownloader with GalleryShareMapper so an
 * image is saved to a file before it is shared.
 */
package com.joe.zatuji.repo

import com.joe.zatuji.repo.bean.BaseBmobBean
import com.joe.zatuji.repo.bean.FavoriteTag
import com.joe.zatuji.repo.bean.Gallery
import com.privetra.cheetah.core.async.builder.BuilderFactory
import io.reactivex.Single
import java.io.File

class FavoriteTagManager {

    /**
     * Created on first use, so a manager that never calls a repository method builds no
     * repository.
     */
    private val favoriteTagRepo by lazy { FavoriteTagRepository() }

    fun addTag(tag: FavoriteTag): Single<BaseBmobBean> {

        return favoriteTagRepo.createTag(tag)
    }

    fun addGalleryToTag(tag: FavoriteTag, gallery: Gallery): Single<BaseBmobBean> {
        return favoriteTagRepo.addImageToTag(tag, gallery)
    }

    /**
     * True when findMatchingImages returns any entry, so an empty result means the gallery is not in the
     * tag.
     */
    fun isGalleryInTag(gallery: Gallery, tag: FavoriteTag): Single<Boolean> {
        return favoriteTagRepo.findMatchingImages(tag, gallery)
                .map { it.isNotEmpty() }
    }

    fun getTags(userId: String): Single<List<FavoriteTag>> {
        return favoriteTagRepo.loadUserTags(userId)
    }

    /**
     * Sharing starts only after download emits a file; a download error reaches the subscriber and
     * the share step never runs.
     */
    fun saveAndShare(url: String, desc: String, isGif: Boolean): Single<Boolean> {
        return download(url, isGif)
                .map(GalleryShareMapper(desc))
    }

    fun download(url: String, isGif: Boolean): Single<File> {
        return Single.create(ImageDownloader(url, isGif))
                .compose(BuilderFactory.create())
    }

}
