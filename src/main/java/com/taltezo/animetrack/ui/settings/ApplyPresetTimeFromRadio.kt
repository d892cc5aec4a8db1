/*
 * Does the same work as applyPresetTime, step for step: saves the preset's hour and minute,
 * reschedules the daily notification at that time, then syncs with the server.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.State
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.notification.UpdateNotificationManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun applyPresetTimeFromRadio(
    repository: SettingsRepository,
    preset: PresetTime,
    context: Context,
    scope: CoroutineScope,
    isLoggedInState: State<Boolean>
) {
    // Hour is written before minute, and both come from the preset rather than being read back
    // from the repository.
    repository.setUpdateNotificationHour(preset.hour)
    repository.setUpdateNotificationMinute(preset.minute)
    UpdateNotificationManager.scheduleDailyNotification(
        context, preset.hour, preset.minute
    )
    syncPushSettingsToServer(
        scope, isLoggedInState, true, true,
        preset.hour, preset.minute
    )
}
