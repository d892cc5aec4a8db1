/*
 * Passes the scheduled auto-sync flag unchanged to the settings repository's setter.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun updateAutoSyncScheduled(
    repository: SettingsRepository,
    enabled: Boolean,
) {
    repository.setWebdavAutoSyncScheduled(enabled)
}
