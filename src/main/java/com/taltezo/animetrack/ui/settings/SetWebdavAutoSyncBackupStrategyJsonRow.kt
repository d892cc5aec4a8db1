package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

/// Sets the backup strategy for auto-sync to 0.
suspend fun SettingsRepository.setWebdavAutoSyncBackupStrategyJsonRow() {
    // Writes the raw strategy code 0; this writes the same value as
    // setWebdavAutoSyncBackupStrategyJsonButton.
    setWebdavAutoSyncBackupStrategy(0)
}
