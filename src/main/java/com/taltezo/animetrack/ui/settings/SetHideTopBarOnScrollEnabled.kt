/*
 * Forwards the caller's enabled flag unchanged to the repository, so true and false both pass
 * straight through.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setHideTopBarOnScrollEnabled(repository: SettingsRepository, enabled: Boolean) {
    repository.setHideTopBarOnScrollEnabled(enabled)
}
