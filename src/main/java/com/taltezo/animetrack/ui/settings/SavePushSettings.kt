/*
 * Copies a PushSettings value into the repository without scheduling a notification or syncing.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.network.PushSettings

internal suspend fun savePushSettings(
    repository: SettingsRepository,
    settings: PushSettings,
    beijingHour: Int
) {
    repository.setUpdateNotificationEnabled(settings.dailyPushEnabled)
    // Hour is taken from the beijingHour argument, while minute comes from settings.
    repository.setUpdateNotificationHour(beijingHour)
    repository.setUpdateNotificationMinute(settings.preferredMinute)
}
