/*
 * Supplies the app's Config. If ConfigStore reports the cache as expired it queries the Config
 * table first, otherwise it reads the cache first, and either way the other source is the
 * fallback. The results list is then narrowed to one Config by ConfigSelector and written back to
 * the cache by ConfigSaver before the Single is returned.
 */
package com.joe.zatuji.repo

import com.google.gson.reflect.TypeToken
import com.joe.zatuji.cache.ConfigStore
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.repo.bean.BaseListBean
import com.joe.zatuji.repo.bean.Config
import com.joe.zatuji.repo.bean.request.TableQueryParams
import com.privetra.cheetah.core.async.builder.BuilderFactory

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class ConfigRepository : BmobRepository() {

    private fun loadCached(): Single<BaseListBean<Config>> {
        return Single.create(ConfigEmitter)
    }

    private object ConfigEmitter : SingleOnSubscribe<BaseListBean<Config>> {
        override fun subscribe(it: SingleEmitter<BaseListBean<Config>>) {
            val config = ConfigStore.loadConfig()
            if (config == null) {
                // Because this is thrown inside Single.create, it becomes an error signal, which
                // lets the onErrorResumeNext in getConfig switch to the table query.
                throw IllegalStateException("没有缓存")
            }
            val bean = BaseListBean<Config>()
            bean.results = mutableListOf(config)
            it.onSuccess(bean)
        }
    }

    private class ConfigTypeToken : TypeToken<BaseListBean<Config>>()

    fun getConfig(): Single<Config> {
        val type = ConfigTypeToken().type

        // Each source falls back to the other one when it fails
        val querySingle = when {
            // The "-version" order sorts results by version, highest first, so ConfigSelector sees
            // the newest config first.
            ConfigStore.isExpired() -> queryList<BaseListBean<Config>>("Config", TableQueryParams(null, "-version"), type)
                    .onErrorResumeNext { e: Throwable ->
                        try {
                            loadCached()
                        } catch (e2: Exception) {
                            throw e
                        }
                    }
            else -> loadCached().onErrorResumeNext { _: Throwable ->
                queryList("Config", TableQueryParams(null, "-version"), type)
            }
        }

        return querySingle
                .map(ConfigListMapper)
                .map(ConfigSelector)
                .doOnSuccess(ConfigSaver)
                .compose(BuilderFactory.create())
    }

    private object ConfigListMapper : Function<BaseListBean<Config>, List<Config>> {
        override fun apply(t: BaseListBean<Config>) = t.results
    }

    private object ConfigSelector : Function<List<Config>, Config> {
        override fun apply(list: List<Config>): Config {
            var config: Config? = null
            // Take the first config whose version this build supports
            for (item in list) {
                // Since results arrive newest first, this picks the highest version not above 231.
                // For example, versions 240, 231, 200 yield 231, while a list holding only 240
                // throws below.
                if (item.version <= 231) {
                    config = item
                    break
                }
            }
            if (config == null) {
                throw ApiResponseException(50001, "get config failed")
            }
            return config
        }
    }

    private object ConfigSaver : Consumer<Config> {
        override fun accept(t: Config?) {
            // Saving the chosen config lets later calls be served from the cache while ConfigStore
            // does not report it expired.
            ConfigStore.saveConfig(t!!)
        }
    }
}
