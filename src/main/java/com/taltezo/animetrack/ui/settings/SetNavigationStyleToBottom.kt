/*
 * Asks the repository to set NavigationStyle.BOTTOM; being suspend, it can only be called from a
 * coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setNavigationStyleToBottom(repository: SettingsRepository) {
    repository.setNavigationStyle(NavigationStyle.BOTTOM)
}
