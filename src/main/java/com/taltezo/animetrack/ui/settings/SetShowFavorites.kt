/*
 * Passes the enabled flag unchanged to the repository's setShowFavorites, and can only be called
 * from a coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setShowFavorites(repository: SettingsRepository, enabled: Boolean) {
    repository.setShowFavorites(enabled)
}
