/*
 * Stores the chosen font family type in the settings repository and does nothing else.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.FontFamilyType
import com.taltezo.animetrack.data.SettingsRepository

suspend fun saveFontFamily(repository: SettingsRepository, type: FontFamilyType) {
    repository.setFontFamily(type)
}
