/*
 * Posts a single notification that lists the given anime titles, joined by commas, on one
 * default-importance channel. Tapping it opens MainActivity and dismisses the notification.
 */
package com.taltezo.animetrack.data.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.taltezo.animetrack.MainActivity
import com.taltezo.animetrack.R
import com.taltezo.animetrack.model.Anime

/** Posts the daily notification of what airs today. */
object NotificationHelper {
    private const val CHANNEL_ID = "anime_updates"
    /**
     * A fixed id, so each new post replaces the previous notification instead of adding another
     * one.
     */
    const val UPDATE_NOTIFICATION_ID = 1001

    fun showUpdateNotification(context: Context, animes: List<Anime>) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val title = context.getString(R.string.update_notif_anime_update)
        // The channel is created on every call, so it exists before notify; Android keeps an
        // existing channel with the same id.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val intent = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(animes.joinToString(", ") { it.title })
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        manager.notify(UPDATE_NOTIFICATION_ID, notification)
    }
}
