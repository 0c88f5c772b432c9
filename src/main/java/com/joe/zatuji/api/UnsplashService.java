/*
 * Retrofit declarations for Unsplash listings: featured collections, all photos ordered by a
 * caller-given strategy, and one collection's photos, each returned as a parsed list through a
 * Single.
 */
package com.joe.zatuji.api;

import com.joe.zatuji.repo.bean.UnSplashCollections;
import com.joe.zatuji.repo.bean.UnSplashPhoto;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UnsplashService {
    @GET("collections/featured")
    Single<List<UnSplashCollections>> getFeaturedCollections(@Query("page") String page,
        @Query("per_page") String perPage);

    @GET("photos/")
    Single<List<UnSplashPhoto>> getPhotos(@Query("order_by") String strategy,
        @Query("page") String page,
        @Query("per_page") String perPage);

    /**
     * order_by=latest is fixed in the path template, so callers choose only the collection, page
     * and page size.
     */
    @GET("collections/{id}/photos?order_by=latest")
    Single<List<UnSplashPhoto>> getCollectionPhotos(@Path("id") String collectionId,
        @Query("page") String page,
        @Query("per_page") String perPage);
}
