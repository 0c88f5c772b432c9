/*
 * Persists lists as JSON strings in the "data_cache" preferences, one entry per tag key; the
 * favorites helpers use the "favorite" key with a fixed element type.
 */
package com.joe.zatuji.cache

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.helper.JsonHelper
import com.joe.zatuji.repo.bean.FavoriteTag
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.storage.SharedPrefHelper
import java.lang.reflect.Type

object FavoriteCache {

    private val prefs: SharedPrefHelper
        get() = SharedPrefHelper.from(PackageUtils.getContext(), "data_cache")

    fun getFavorites(): List<FavoriteTag>? {
        // The anonymous TypeToken subclass keeps the List element type, which a plain class
        // literal would lose during JSON parsing.
        val type = object : TypeToken<List<FavoriteTag>>() {}.type
        return loadList("favorite", type)
    }

    fun <T> loadList(tag: String, type: Type): List<T>? {
        val json = prefs.getString(tag, "")
        return if (json.isEmpty()) {
            null
        } else {
            JsonHelper.fromJsonWithType(json, type) as List<T>?
        }
    }

    fun <T> saveList(tag: String, list: List<T>) {
        prefs.put(tag, JsonHelper.toJson(list))
    }

    fun saveFavorites(list: List<FavoriteTag>?) {
        prefs.put("favorite", JsonHelper.toJson(list))
    }

}
