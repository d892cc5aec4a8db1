/*
 * Saves the time picker's current hour and minute as the update notification time, reschedules the
 * daily notification for it, and syncs it with both flags true.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.State
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.notification.UpdateNotificationManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveTimePickerTime(
    repository: SettingsRepository,
    timePickerState: TimePickerState,
    context: Context,
    scope: CoroutineScope,
    isLoggedInState: State<Boolean>
) {
    // TimePickerState.hour reports 0 to 23 even in 12-hour display mode, so it is stored as is.
    repository.setUpdateNotificationHour(timePickerState.hour)
    repository.setUpdateNotificationMinute(timePickerState.minute)
    UpdateNotificationManager.scheduleDailyNotification(
        context, timePickerState.hour, timePickerState.minute
    )
    syncPushSettingsToServer(
        scope, isLoggedInState, true, true,
        timePickerState.hour, timePickerState.minute
    )
}
