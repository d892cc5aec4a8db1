/*
 * Writes SOURCE as the rating standard through the repository, so callers choose this mode without
 * handling the enum themselves.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.RatingStandard
import com.taltezo.animetrack.data.SettingsRepository

suspend fun setRatingStandardToSource(settingsRepository: SettingsRepository) {
    settingsRepository.setRatingStandard(RatingStandard.SOURCE)
}
