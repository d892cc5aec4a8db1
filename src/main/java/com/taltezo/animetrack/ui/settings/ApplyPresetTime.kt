/*
 * Stores a preset's hour and minute as the update notification time, reschedules the daily
 * notification for that time, and syncs it to the server.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.State
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.notification.UpdateNotificationManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun applyPresetTime(
    repository: SettingsRepository,
    preset: PresetTime,
    context: Context,
    scope: CoroutineScope,
    isLoggedInState: State<Boolean>
) {
    repository.setUpdateNotificationHour(preset.hour)
    repository.setUpdateNotificationMinute(preset.minute)
    UpdateNotificationManager.scheduleDailyNotification(
        context, preset.hour, preset.minute
    )
    // The two flags are fixed at true here, unlike the toggle, which passes its checked state.
    syncPushSettingsToServer(
        scope, isLoggedInState, true, true,
        preset.hour, preset.minute
    )
}
