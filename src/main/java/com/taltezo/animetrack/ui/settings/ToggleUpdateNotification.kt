/*
 * Turns the daily update notification on or off: stores the switch state, schedules or cancels the
 * notification, then calls syncPushSettingsToServer.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.notification.UpdateNotificationManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun toggleUpdateNotification(
    repository: SettingsRepository,
    isChecked: Boolean,
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    hourState: State<Int>,
    minuteState: State<Int>,
    scope: CoroutineScope,
    isLoggedInState: State<Boolean>
) {
    repository.setUpdateNotificationEnabled(isChecked)
    if (isChecked) {
        // Scheduling follows the permission request call at once and uses whatever hour and minute
        // the states hold now.
        requestNotificationPermission(context, notificationPermissionLauncher)
        UpdateNotificationManager.scheduleDailyNotification(
            context, hourState.value, minuteState.value
        )
    } else {
        UpdateNotificationManager.cancelDailyNotification(context)
    }
    // isChecked fills both flags, so turning off sends false for each.
    syncPushSettingsToServer(
        scope, isLoggedInState, isChecked, isChecked,
        hourState.value, minuteState.value
    )
}
