/*
 * Passes the enabled flag unchanged to the repository's setShowTimeline, and can only be called
 * from a coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setShowTimeline(repository: SettingsRepository, enabled: Boolean) {
    repository.setShowTimeline(enabled)
}
