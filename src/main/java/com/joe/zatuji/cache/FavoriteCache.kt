package com.joe.zatuji.cache

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.helper.GsonHelper
import com.joe.zatuji.repo.bean.FavoriteTag
import com.privetra.cheetah.core.global.Global
import com.privetra.cheetah.core.storage.SharedPrefHelper
import java.lang.reflect.Type

object FavoriteCache {

    private val prefs: SharedPrefHelper
        get() = SharedPrefHelper.from(Global.context(), "data_cache")

    fun getFavorites(): List<FavoriteTag>? {
        val type = object : TypeToken<List<FavoriteTag>>() {}.type
        return loadList("favorite", type)
    }

    fun <T> loadList(tag: String, type: Type): List<T>? {
        val json = prefs.getString(tag, "")
        return if (json.isEmpty()) {
            null
        } else {
            GsonHelper.fromJsonWithType(json, type) as List<T>?
        }
    }

    fun saveList(tag: String, list: List<Any>) {
        prefs.put(tag, GsonHelper.toJson2(list))
    }

    fun saveFavorites(list: List<FavoriteTag>?) {
        prefs.put("favorite", GsonHelper.toJson2(list))
    }

}
