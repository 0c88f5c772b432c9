/*
 * Runs at EMERGENCY priority to create the app's notification channel and start the JPush SDK.
 */
package com.joe.zatuji.init2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import cn.jpush.android.api.JPushInterface
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.init.InitTask
import com.privetra.cheetah.core.util.getNotificationManager

class PushInitTask : InitTask() {

    override fun getPriority(): InitTask.Priority {
        return InitTask.Priority.EMERGENCY
    }

    override fun execute() {
        // 创建通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O onward. Creating a channel again
            // with an existing id still leaves a single channel.
            val manager = PackageUtils.getContext().getNotificationManager()
            if (manager != null) {
                val channel = NotificationChannel(
                        "zatuji_common", "杂图集", NotificationManager.IMPORTANCE_HIGH)
                manager.createNotificationChannel(channel)
            }
        }

        JPushInterface.setDebugMode(false)
        JPushInterface.init(PackageUtils.getContext())
    }
}
