package com.taltezo.animetrack.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.taltezo.animetrack.model.ThemeMode

/** The app theme: [themeMode] picks light or dark, [themePreset] the primary colour. */
@Composable
fun AnimeTrackTheme(
    themeMode: ThemeMode,
    themePreset: ThemePreset,
    content: @Composable () -> Unit,
) {
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val colorScheme = if (dark) {
        darkColorScheme(primary = themePreset.darkPrimary, onPrimary = Color.Black)
    } else {
        lightColorScheme(primary = themePreset.lightPrimary, onPrimary = Color.White)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
