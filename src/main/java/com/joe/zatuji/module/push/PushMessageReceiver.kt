/*
 * Handles push broadcasts by their action string. Only custom messages (MESSAGE_RECEIVED) lead to
 * anything visible. Their JSON is parsed into a PushMsg and shown as a system notification.
 * Registration, notification and open events are only logged, and connection events do nothing.
 * Tapping the notification launches an intent with the action com.joe.zatuji.intent.PUSH_JUMP.
 * That intent carries the PushMsg under the same "push" key that PushJumpActivity reads.
 */
package com.joe.zatuji.module.push

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import com.joe.zatuji.R
import com.joe.zatuji.helper.JsonHelper
import com.joe.zatuji.repo.bean.PushMsg
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.tools.Jumper
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.getNotificationManager
import com.privetra.cheetah.core.util.logDebug

class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        if (context == null) {
            return
        }

        // A null action ends onReceive, and any action not listed here is ignored.
        when (intent.action ?: return) {
            "cn.jpush.android.intent.REGISTRATION" -> onRegistration(intent)
            "cn.jpush.android.intent.CONNECTION" -> onConnection(intent)
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> onMessageReceived(intent)
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> onNotificationReceived(intent)
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> onNotificationOpened(intent)
        }
    }

    private fun onConnection(intent: Intent) {
    }

    private fun onRegistration(intent: Intent) {
        logDebug("PushReceiver", "onRegistration:${intent.extras}")
    }

    private fun onMessageReceived(intent: Intent) {
        logDebug("PushReceiver", "onMessageReceived:${intent.extras}")
        val str = intent.getStringExtra("cn.jpush.android.MESSAGE")
        try {
            // Any exception from parsing or showing the notification is caught and printed, so a
            // bad message produces no notification and no crash.
            val msg = JsonHelper.fromJson(str, PushMsg::class.java)
            showNotification(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onNotificationReceived(intent: Intent) {
        logDebug("PushReceiver", "onNotification:${intent.extras}")
        // Logs each extra separately so every key and its value appears in the log.
        for (key in intent.extras.keySet()) {
            logDebug("PushReceiver", "onNotification,key:$key, value:${intent.extras.get(key)}")
        }
    }

    private fun onNotificationOpened(intent: Intent) {
        logDebug("PushReceiver", "onNotificationOpen:${intent.extras}")
    }

    private fun showNotification(msg: PushMsg) {
        // Builds the notification under channel id "zatuji_common". Its content intent always uses
        // request code 0 with FLAG_UPDATE_CURRENT, so a newer message overwrites the extras of the
        // pending intent from an earlier notification.
        val notificationBuilder = NotificationCompat.Builder(PackageUtils.getContext(), "zatuji_common")
            .setContentTitle(msg.title)
            .setContentText(msg.content)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(ResGetter.resources(), R.mipmap.ic_launcher))
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            .setTicker(msg.content)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(
                PendingIntent.getActivity(PackageUtils.getContext(), 0,
                    Jumper.make().putExtra("push", msg).build()
                        .setAction("com.joe.zatuji.intent.PUSH_JUMP")
                    , PendingIntent.FLAG_UPDATE_CURRENT)
            )

        // The notification id is always the launcher icon's resource id, so each new message
        // replaces the one already shown instead of adding another. If the manager comes back
        // null, nothing is shown.
        PackageUtils.getContext().getNotificationManager()?.notify(
            R.mipmap.ic_launcher, notificationBuilder.build())
    }
}
