/*
 * Writes MANUAL as the rating standard through the repository, taking no value from the caller,
 * and must run in a coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.RatingStandard
import com.taltezo.animetrack.data.SettingsRepository

suspend fun setRatingStandardToManual(settingsRepository: SettingsRepository) {
    settingsRepository.setRatingStandard(RatingStandard.MANUAL)
}
