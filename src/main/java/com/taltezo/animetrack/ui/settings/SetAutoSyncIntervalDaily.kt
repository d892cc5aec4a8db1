/*
 * Writes the auto-sync interval code 2 to the settings repository.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setAutoSyncIntervalDaily(repository: SettingsRepository) {
    repository.setWebdavAutoSyncInterval(2)
}
