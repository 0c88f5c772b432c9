/*
 * Retrofit declarations for a picture search endpoint paged by page number and a favorites
 * endpoint chosen by tag and paged by a max timestamp cursor.
 */
package com.joe.zatuji.api;

import com.joe.zatuji.repo.bean.Picture;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PictureService {
    @GET("search/") Single<List<Picture>> searchPictures(@Query("page") int page,
        @Query("per_page") String perPage,
        @Query("q") String query);

    @GET("favorite/{tag}/") Single<List<Picture>> getFavorites(@Path("tag") String tag,
        @Query("limit") String limit,
        @Query("max") String maxTimeStamp);
}
