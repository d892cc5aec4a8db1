/*
 * Passes the Wi-Fi-only auto-sync flag unchanged to the settings repository's setter.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun updateAutoSyncWifiOnly(
    repository: SettingsRepository,
    enabled: Boolean,
) {
    repository.setWebdavAutoSyncWifiOnly(enabled)
}
