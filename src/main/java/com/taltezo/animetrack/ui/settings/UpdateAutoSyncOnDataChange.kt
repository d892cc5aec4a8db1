/*
 * Passes the on-data-change auto-sync flag unchanged to the settings repository's setter.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun updateAutoSyncOnDataChange(
    repository: SettingsRepository,
    enabled: Boolean,
) {
    repository.setWebdavAutoSyncOnDataChange(enabled)
}
