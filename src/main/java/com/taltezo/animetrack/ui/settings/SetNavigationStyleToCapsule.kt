/*
 * Asks the repository to set NavigationStyle.CAPSULE; being suspend, it can only be called from a
 * coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setNavigationStyleToCapsule(repository: SettingsRepository) {
    repository.setNavigationStyle(NavigationStyle.CAPSULE)
}
