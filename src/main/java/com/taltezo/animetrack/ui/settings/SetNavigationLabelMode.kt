/*
 * Forwards any NavigationLabelMode value unchanged to the repository with no check here, and can
 * only be called from a coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.NavigationLabelMode
import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setNavigationLabelMode(repository: SettingsRepository, mode: NavigationLabelMode) {
    repository.setNavigationLabelMode(mode)
}
