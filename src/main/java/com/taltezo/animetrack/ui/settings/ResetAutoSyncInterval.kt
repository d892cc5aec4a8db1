/*
 * Resets the WebDAV auto-sync interval setting to zero through the settings repository.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun resetAutoSyncInterval(repository: SettingsRepository) {
    repository.setWebdavAutoSyncInterval(0)
}
