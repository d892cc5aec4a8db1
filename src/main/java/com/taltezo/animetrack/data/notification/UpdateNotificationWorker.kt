/*
 * Runs as a background work job: if update notifications are enabled, it fetches anime airing on
 * today's weekday and posts one notification for them. Every path returns success, so a disabled
 * setting or an empty day ends the run without retry.
 */
package com.taltezo.animetrack.data.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.util.getCurrentWeekday
import kotlinx.coroutines.flow.first

class UpdateNotificationWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val settingsRepository = AppContainer.settingsRepository
        val animeDao = AppContainer.animeDatabase.animeDao()

        // first() reads the current setting value once and stops collecting.
        val enabled = settingsRepository.updateNotificationEnabled.first()
        if (!enabled) {
            return Result.success()
        }

        val weekday = getCurrentWeekday()
        val airingAnimes = animeDao.getAiringAnimesByWeekday(weekday)

        if (airingAnimes.isEmpty()) {
            return Result.success()
        }

        NotificationHelper.showUpdateNotification(applicationContext, airingAnimes)
        return Result.success()
    }
}
