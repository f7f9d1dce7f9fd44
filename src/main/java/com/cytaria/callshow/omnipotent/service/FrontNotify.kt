/*
 * showNotification creates the channel where needed, then posts one ongoing low-importance
 * notification under a fixed id.
 */
package com.cytaria.callshow.omnipotent.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.cytaria.callshow.omnipotent.R

/**
 * The ongoing notification saying the call show is on; tapping it opens the app.
 */
object FrontNotify {
    private const val CHANNEL_ID = "call_show"
    /**
     * A fixed id means each call replaces the earlier notification instead of adding another.
     */
    private const val NOTIFY_ID = 1001

    fun showNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26; creating the same id again doesn't add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "来电秀", NotificationManager.IMPORTANCE_LOW))
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText("来电秀已开启")
            .setOngoing(true)
        // When the package has no launch intent, the notification has no tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(NOTIFY_ID, builder.build())
    }
}
