/*
 * Retrofit declarations for the Bmob REST backend: user sign-up, login, session and password
 * calls, generic per-table object create, query, update and delete, file upload and app-version
 * lookup. Each call returns an RxJava Single that emits one parsed response or an error, and every
 * path is relative to the base URL of the Retrofit instance that builds it. The generic object
 * calls take and return Gson JsonElement, so callers convert their beans to and from JSON
 * themselves.
 */
package com.joe.zatuji.api;

import com.google.gson.JsonElement;
import com.joe.zatuji.repo.bean.BaseBmobBean;
import com.joe.zatuji.repo.bean.BaseListBean;
import com.joe.zatuji.repo.bean.BmobFile;
import com.joe.zatuji.repo.bean.UpdateBean;
import com.joe.zatuji.repo.bean.User;
import com.joe.zatuji.repo.bean.request.ChangePwdParams;
import com.joe.zatuji.repo.bean.request.RegisterParams;
import com.joe.zatuji.repo.bean.request.ResetPwdParams;
import com.joe.zatuji.repo.bean.request.UserUpdateParams;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BmobService {

    @POST("1/users")
    Single<User> register(@Body RegisterParams body);

    @POST("1/requestPasswordReset")
    Single<BaseBmobBean> requestPasswordReset(@Body ResetPwdParams body);

    @GET("1/users/{objectId}")
    Single<User> getUser(@Path("objectId") String id);

    @POST("1/classes/{TableName}")
    Single<BaseBmobBean> createObject(@Path("TableName") String tableName,
        @Body JsonElement body);

    /**
     * Unpaged query: the where filter and the order string become query parameters, and a null
     * argument drops its parameter, as Retrofit omits null query values.
     */
    @GET("1/classes/{TableName}")
    Single<JsonElement> queryObjects(@Path("TableName") String tableName,
        @Query("where") JsonElement where,
        @Query("order") String order);

    /**
     * Paged form: limit and skip are ints, so both are always sent; for example, the third page of
     * 20 items means limit 20 and skip 40.
     */
    @GET("1/classes/{TableName}")
    Single<JsonElement> queryObjectsPaged(@Path("TableName") String tableName,
        @Query("where") JsonElement where,
        @Query("order") String order,
        @Query("limit") int limit,
        @Query("skip") int skip,
        @Query("include") String include);

    @PUT("1/updateUserPassword/{objectId}") Single<BaseBmobBean> updatePassword(
        @Path("objectId") String objectId, @Body ChangePwdParams params);

    @PUT("1/users/{objectId}") Single<BaseBmobBean> updateUser(@Path("objectId") String objectId,
        @Body UserUpdateParams params);

    @PUT("1/classes/{TableName}/{objectId}")
    Single<BaseBmobBean> updateObject(@Path("TableName") String tableName,
        @Path("objectId") String objectId,
        @Body JsonElement body);

    /**
     * Uploads under the version-2 file path; the RequestBody is sent as given, with its own
     * content type.
     */
    @POST("2/files/{fileName}")
    Single<BmobFile> uploadFile(@Path("fileName") String fileName, @Body RequestBody file);

    @DELETE("1/classes/{TableName}/{objectId}")
    Single<BaseBmobBean> deleteObject(@Path("TableName") String tableName,
        @Path("objectId") String imagesObjectId);

    @GET("1/login")
    Single<User> login(@Query("username") String username, @Query("password") String password);

    /**
     * The sort order is fixed in the path, so this call takes no arguments.
     */
    @GET("1/classes/AppVersion?order=-createdAt")
    Single<BaseListBean<UpdateBean>> getAppVersions();

    /**
     * Check validation of user sessionToken
     */
    @GET("1/checkSession/{objectId}") Single<BaseBmobBean> checkSession(
        @Path("objectId") String objectId);
}
