/*
 * Asks the repository to set FabLocation.TOP_BAR; being suspend, it can only be called from a
 * coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.FabLocation
import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setFabLocationToTopBar(repository: SettingsRepository) {
    repository.setFabLocation(FabLocation.TOP_BAR)
}
