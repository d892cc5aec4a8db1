/*
 * Asks the repository to set FabLocation.BOTTOM_RIGHT; being suspend, it can only be called from a
 * coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.FabLocation
import com.taltezo.animetrack.data.SettingsRepository

internal suspend fun setFabLocationToBottomRight(repository: SettingsRepository) {
    repository.setFabLocation(FabLocation.BOTTOM_RIGHT)
}
