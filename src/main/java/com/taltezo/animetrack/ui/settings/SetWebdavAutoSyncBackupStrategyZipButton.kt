package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

/// Sets the backup strategy for auto-sync to 1.
suspend fun SettingsRepository.setWebdavAutoSyncBackupStrategyZipButton() {
    // Writes the raw strategy code 1; this writes the same value as
    // setWebdavAutoSyncBackupStrategyZipRow.
    setWebdavAutoSyncBackupStrategy(1)
}
