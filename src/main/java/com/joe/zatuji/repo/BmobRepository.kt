/*
 * Wraps the Bmob service from NetworkApi in Rx Single calls that query, create, update and delete
 * rows of a named table. Request objects are turned into JSON by JsonHelper. Query results are
 * parsed back into a Type the caller supplies. Every call ends by composing the transformer from
 * BuilderFactory.create(), and subclasses build table-specific logic on these methods.
 */
package com.joe.zatuji.repo

import com.google.gson.JsonElement
import com.joe.zatuji.api.NetworkApi
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.helper.JsonHelper
import com.joe.zatuji.repo.bean.BaseBmobBean
import com.joe.zatuji.repo.bean.request.IQueryParams
import com.privetra.cheetah.core.async.builder.BuilderFactory
import io.reactivex.Single
import java.lang.reflect.Type

open class BmobRepository {

    /**
     * The caller passes the Type of T because erasure leaves the mapper no other way to know what
     * to deserialize into.
     */
    fun <T> queryList(
        table: String, params: IQueryParams, type: Type
    ): Single<T> {
        val api = NetworkApi.getBmobService()
        // Skip, limit and include are sent only when params report a limit; without one, only
        // where and order go out and the include is dropped.
        return (if (params.hasLimit()) {
            api.queryObjectsPaged(table, params.whereJson(), params.order(), params.limit(), params.skip(), params.include())
        } else {
            api.queryObjects(table, params.whereJson(), params.order())
        }).map(JsonTypeMapper<T>(type)::mapJson).compose(BuilderFactory.create())
    }

    fun <T> addRecord(table: String, o: T): Single<BaseBmobBean> {
        return NetworkApi.getBmobService()
            .createObject(table, JsonHelper.toJsonElement(o))
            .compose<BaseBmobBean>(BuilderFactory.create())
    }

    fun <T> updateRecord(table: String, objectId: String, o: T): Single<BaseBmobBean> {
        return NetworkApi.getBmobService()
            .updateObject(table, objectId, JsonHelper.toJsonElement(o))
            .compose<BaseBmobBean>(BuilderFactory.create())
    }

    fun deleteRecord(table: String, objectId: String): Single<Boolean> {
        return NetworkApi.getBmobService()
            .deleteObject(table, objectId)
            .map(BmobResultChecker::checkOk)
            .compose<Boolean>(BuilderFactory.create())
    }

    private class JsonTypeMapper<T>(private val type: Type) {
        fun mapJson(it: JsonElement): T {
            return JsonHelper.fromJsonElement(it, type)
        }
    }

    private object BmobResultChecker {
        /**
         * Any msg other than "ok", including null, fails the delete with an ApiResponseException
         * of code 10003 that carries the server's msg.
         */
        fun checkOk(it: BaseBmobBean): Boolean {
            if (it.msg != "ok") {
                throw ApiResponseException(10003, it.msg)
            }
            return true
        }
    }
}
