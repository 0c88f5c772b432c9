/*
 * Fetches the remote app configuration and keeps related state in the "config_online" preferences.
 * fetchConfig starts two independent requests. A loaded config replaces the in-memory config and
 * repoints the network host, and the notification flag is written to SettingsStore. saveConfig and
 * loadConfig keep a separate JSON copy.
 */
package com.joe.zatuji.cache

import com.joe.zatuji.api.NetworkApi
import com.joe.zatuji.helper.JsonHelper
import com.joe.zatuji.repo.ConfigRepository
import com.joe.zatuji.repo.NotificationRepository
import com.joe.zatuji.repo.bean.Config
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.storage.SharedPrefHelper
import com.privetra.cheetah.core.util.logDebug
import io.reactivex.functions.Consumer

object ConfigStore {

    private val configRepo = ConfigRepository()

    var config = Config()

    private val prefs: SharedPrefHelper
        get() = SharedPrefHelper.from(PackageUtils.getContext(), "config_online")

    private const val lastFetchTimeKey = "TAG_GET_INTERVAL"
    /**
     * Read from storage once, when the object is first used; after that only setLastFetchTime
     * changes it, which keeps memory and storage in step.
     */
    private var lastFetchTime = prefs.getLong(lastFetchTimeKey, 0L)

    fun setLastFetchTime(fetchTime: Long) {
        prefs.put(lastFetchTimeKey, fetchTime)
        lastFetchTime = fetchTime
    }

    fun isExpired(): Boolean {
        val time = System.currentTimeMillis() - lastFetchTime
        // Dividing by a float day length gives fractional days. For example, 36 hours since the
        // last fetch is 1.5 days, which counts as expired when tagInterval is 1.
        return time / (1000 * 3600 * 24f) > config.tagInterval
    }

    fun fetchConfig() {
        configRepo.getConfig()
            .subscribe(OnConfigLoaded, OnConfigError)

        NotificationRepository().hasNewNotifications()
            .subscribe(OnFlagLoaded, OnFlagError)
    }

    private const val configCacheKey = "CONFIG_CACHE"

    fun saveConfig(config: Config) {
        prefs.put(configCacheKey, JsonHelper.toJson(config))
    }

    fun loadConfig(): Config? {
        val json = prefs.getString(configCacheKey, "")
        // An empty string is the default for a missing entry, so with nothing cached this returns
        // null; the result is never assigned to config.
        return if (json.isEmpty()) {
            null
        } else {
            JsonHelper.fromJson(json, Config::class.java)
        }
    }

    private object OnConfigLoaded : Consumer<Config> {
        override fun accept(config: Config) {
            ConfigStore.config = config
            ConfigStore.logDebug("config", "config:${ConfigStore.config}")
            // change huaban host for network api
            NetworkApi.setBaseUrl(ConfigStore.config.huabanHost)
            // This runs after setBaseUrl, so the service is initialized only once the new host is
            // in place.
            NetworkApi.initHuabanService()
        }
    }

    private object OnConfigError : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    private object OnFlagLoaded : Consumer<Boolean> {
        override fun accept(hasNewNotification: Boolean) {
            SettingsStore.hasNewNotification = hasNewNotification
        }
    }

    private object OnFlagError : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }
}
