/*
 * Passes the WebDAV auto-sync enabled flag unchanged to the settings repository's setter.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun updateAutoSyncEnabled(
    repository: SettingsRepository,
    enabled: Boolean,
) {
    repository.setWebdavAutoSyncEnabled(enabled)
}
