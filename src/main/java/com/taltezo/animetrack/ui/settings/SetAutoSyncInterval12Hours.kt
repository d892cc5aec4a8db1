/*
 * Writes the auto-sync interval code 1 to the settings repository.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setAutoSyncInterval12Hours(repository: SettingsRepository) {
    repository.setWebdavAutoSyncInterval(1)
}
