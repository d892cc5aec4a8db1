/*
 * Turns a clock time into a one-day periodic WorkManager job whose first run is delayed until the
 * next occurrence of that time. The job is enqueued under one unique name, which
 * cancelDailyNotification also uses.
 */
package com.taltezo.animetrack.data.notification

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import com.taltezo.animetrack.workManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** Schedules the daily [UpdateNotificationWorker] run at the chosen time. */
object UpdateNotificationManager {
    const val WORK_NAME = "daily_update_notification"

    fun scheduleDailyNotification(context: Context, hour: Int, minute: Int) {
        val now = Calendar.getInstance()
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // A time equal to or before now moves to tomorrow. For example, at 20:00 with 08:30
            // chosen, the run is tomorrow at 08:30, a delay of 12 h 30 min.
            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        val request = PeriodicWorkRequestBuilder<UpdateNotificationWorker>(1, TimeUnit.DAYS)
            .setInitialDelay(next.timeInMillis - now.timeInMillis, TimeUnit.MILLISECONDS)
            .build()
        // CANCEL_AND_REENQUEUE drops any earlier schedule under this name, so a new time replaces
        // the old one.
        workManager(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
    }

    fun cancelDailyNotification(context: Context) {
        workManager(context).cancelUniqueWork(WORK_NAME)
    }
}
