package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

/// Sets whether to use custom backup strategy for WebDAV auto-sync.
/// - Parameter useCustomStrategy: If true, use custom strategy
suspend fun SettingsRepository.updateWebdavAutoSyncUseCustomStrategy(useCustomStrategy: Boolean) {
    // Passes the flag through unchanged; the caller suspends until the repository call returns.
    setWebdavAutoSyncUseCustomStrategy(useCustomStrategy)
}
