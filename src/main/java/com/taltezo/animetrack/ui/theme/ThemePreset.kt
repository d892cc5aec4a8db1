package com.taltezo.animetrack.ui.theme

import androidx.compose.ui.graphics.Color

/** A colour preset of the app theme: the primary colour in light and in dark mode. */
enum class ThemePreset(val lightPrimary: Color, val darkPrimary: Color) {
    MONO_BLACK(Color(0xFF1B1B1B), Color(0xFFE6E6E6)),
    SAKURA_PINK(Color(0xFFB4456A), Color(0xFFFFB1C8)),
    OCEAN_BLUE(Color(0xFF2A5FA8), Color(0xFFA9C7FF)),
    MATCHA_GREEN(Color(0xFF3F6A32), Color(0xFFA5D395)),
}
