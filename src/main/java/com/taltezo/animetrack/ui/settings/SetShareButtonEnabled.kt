/*
 * Saves the share button toggle, suspending until the repository returns.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setShareButtonEnabled(repository: SettingsRepository, enabled: Boolean) {
    repository.setShareButtonEnabled(enabled)
}
