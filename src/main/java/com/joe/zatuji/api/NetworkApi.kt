/*
 * Holds one Retrofit service per backend, each with the OkHttp handling it needs. init must run
 * before any getter, because the three service fields are lateinit and reading one earlier throws.
 * build makes every service, pairing a Gson converter and an RxJava2 call adapter with a fresh
 * client. The Bmob client adds the app keys and, when a user is logged in, the session token, and
 * turns failed responses into ApiResponseException. The init methods replace a service in place,
 * so a caller that kept the old instance keeps its old headers or host.
 */
package com.joe.zatuji.api

import com.joe.zatuji.R
import com.joe.zatuji.cache.ConfigStore
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.helper.JsonHelper
import com.privetra.cheetah.core.res.ResGetter
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the three services. Base URLs of Bmob and Unsplash are read from the system properties
 * bmob.url and unsplash.url; the picture API host comes from the online config.
 */
object NetworkApi {

    private val bmobUrl = System.getProperty("bmob.url", "https://api2.bmob.cn/")
    private val unsplashUrl = System.getProperty("unsplash.url", "https://api.unsplash.com/")
    /**
     * Read once, when the object is first used; only setBaseUrl replaces it afterwards.
     */
    private var huabanUrl = ConfigStore.config.huabanHost

    private lateinit var bmob: BmobService
    private lateinit var huaban: PictureService
    private lateinit var unsplash: UnsplashService

    fun init() {
        initBmobService()
        initHuabanService()
        unsplash = build(unsplashUrl, OkHttpClient.Builder().addInterceptor(HeaderInterceptor(mapOf(
                "Authorization" to "Client-ID " + ResGetter.string(R.string.unsplash_access_key)))))
                .create(UnsplashService::class.java)
    }

    fun getBmobService() = bmob

    fun getHuabanService() = huaban

    fun getUnsplashService() = unsplash

    /**
     * Only stores the host, and requests keep using the old one until initHuabanService runs
     * again. Retrofit rejects a base URL whose path does not end in a slash.
     */
    fun setBaseUrl(url: String) {
        huabanUrl = url
    }

    fun initHuabanService() {
        huaban = build(huabanUrl, OkHttpClient.Builder()).create(PictureService::class.java)
    }

    /**
     * Rebuilt whenever the user changes, so that requests carry the current session token.
     */
    fun initBmobService() {
        // The interceptor keeps this map, so the token is fixed for the life of the built service.
        // A missing or empty token just leaves the session header off.
        val headers = mutableMapOf(
                "X-Bmob-Application-Id" to ResGetter.string(R.string.bmob_application_id),
                "X-Bmob-REST-API-Key" to ResGetter.string(R.string.bmob_rest_api_key))
        val token = UserKeeper.user?.sessionToken
        if (!token.isNullOrEmpty()) {
            headers["X-Bmob-Session-Token"] = token
        }
        bmob = build(bmobUrl, OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor(headers))
                .addInterceptor(BmobErrorInterceptor))
                .create(BmobService::class.java)
    }

    private fun build(baseUrl: String, client: OkHttpClient.Builder): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    private class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            // header() replaces any value the request already has under that name rather than
            // adding a second one.
            headers.forEach { (k, v) -> builder.header(k, v) }
            return chain.proceed(builder.build())
        }
    }

    /**
     * Bmob answers a failure with an HTTP error status and {"code": n, "error": "text"}; that text
     * becomes the message of an ApiResponseException.
     */
    private object BmobErrorInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            if (response.isSuccessful) return response
            val body = response.body()?.string() ?: ""
            val error = try {
                JsonHelper.fromJson(body, BmobError::class.java)
            } catch (e: Exception) {
                null
            }
            // Falls back to the HTTP status and reason phrase when the body isn't Bmob's error
            // JSON. For example, a 404 with {"code":101,"error":"x"} throws (101, "x"), while a
            // 502 with an HTML page throws 502 with its reason phrase.
            throw ApiResponseException(error?.code ?: response.code(), error?.error ?: response.message())
        }
    }

    private class BmobError(val code: Int, val error: String?)
}
