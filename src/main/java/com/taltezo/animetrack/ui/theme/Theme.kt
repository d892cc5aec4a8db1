/*
 * Builds the app's Material 3 theme from three settings: light or dark mode, a colour preset and a
 * font family. AnimeTrackTheme first decides whether the theme is dark. It then takes the preset's
 * primary colour for that mode and copies every default text style with the chosen font.
 * appFontFamily turns a stored font choice into the FontFamily that callers pass in.
 */
package com.taltezo.animetrack.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.FontFamilyType
import com.taltezo.animetrack.model.ThemeMode
import java.io.File

/** The app theme: [themeMode] picks light or dark, [themePreset] the primary colour, [fontFamily] the text font. */
@Composable
fun AnimeTrackTheme(
    themeMode: ThemeMode,
    themePreset: ThemePreset,
    fontFamily: FontFamily = FontFamily.Default,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device setting and recomposes when that setting changes; LIGHT and DARK
    // ignore the device.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // Only primary and onPrimary are set here, so every other colour role keeps the Material
    // default for the chosen mode.
    val colorScheme = if (dark) {
        darkColorScheme(primary = themePreset.darkPrimary, onPrimary = Color.Black)
    } else {
        lightColorScheme(primary = themePreset.lightPrimary, onPrimary = Color.White)
    }
    // Each of the fifteen default styles keeps its size and weight and gets only the new font
    // family, so FontFamily.Default gives the same look as a plain Typography().
    val typography = Typography().run {
        fun TextStyle.font() = copy(fontFamily = fontFamily)
        Typography(
            displayLarge.font(), displayMedium.font(), displaySmall.font(),
            headlineLarge.font(), headlineMedium.font(), headlineSmall.font(),
            titleLarge.font(), titleMedium.font(), titleSmall.font(),
            bodyLarge.font(), bodyMedium.font(), bodySmall.font(),
            labelLarge.font(), labelMedium.font(), labelSmall.font(),
        )
    }
    // The surface draws the theme's background under every page.
    MaterialTheme(colorScheme = colorScheme, typography = typography) { Surface(content = content) }
}

/** The font of [type]; a custom font whose file at [customFontPath] is gone falls back to the default. */
fun appFontFamily(type: FontFamilyType, customFontPath: String): FontFamily = when (type) {
    FontFamilyType.SYSTEM -> FontFamily.Default
    // These three resources cover the normal, Medium and Bold weights; Compose picks among them
    // for any other weight asked for.
    FontFamilyType.MISANS -> FontFamily(
        Font(R.font.misans_regular),
        Font(R.font.misans_medium, FontWeight.Medium),
        Font(R.font.misans_bold, FontWeight.Bold),
    )
    // The path is checked on every call, so a deleted file or a directory path falls back to the
    // default font instead of failing.
    FontFamilyType.CUSTOM -> File(customFontPath).takeIf { it.isFile }?.let { FontFamily(Font(it)) } ?: FontFamily.Default
}
