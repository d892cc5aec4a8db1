/*
 * Passes the on-app-open auto-sync flag unchanged to the settings repository's setter.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun updateAutoSyncOnAppOpen(
    repository: SettingsRepository,
    enabled: Boolean,
) {
    repository.setWebdavAutoSyncOnAppOpen(enabled)
}
