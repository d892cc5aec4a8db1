// Not named after the screen: the Compose compiler would give this file a ComposableSingletons class
// under the name the given singletons object already holds.
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.ui.theme.ThemePreset
import kotlinx.coroutines.launch

/** Theme mode (system / light / dark, each with its preview) and theme colour preset. */
@Composable
fun AppearanceScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    // Until stored values arrive, SYSTEM and MONO_BLACK are shown as selected.
    val themeMode by settingsRepository.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
    val themePreset by settingsRepository.themePreset.collectAsState(initial = ThemePreset.MONO_BLACK)
    // Writes launched here are cancelled if the screen leaves composition before they finish.
    val scope = rememberCoroutineScope()
    // s is a short alias for ComposableSingletonsAppearanceScreen, which supplies the title, back
    // icon, spacers and previews used below.
    val s = ComposableSingletonsAppearanceScreen
    // Items run top to bottom: spacer, mode title, the three mode cards, spacer, colour group,
    // spacer.
    SettingsScreenScaffold(s.titleText, s.backIcon, onBack) {
        item(content = s.spacer4dp)
        item(content = s.modeTitle)
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each Triple pairs a mode with its label and preview, and weight(1f) gives the
                // three cards equal widths.
                listOf(
                    Triple(ThemeMode.SYSTEM, R.string.appearance_mode_auto, s.autoPreview),
                    Triple(ThemeMode.LIGHT, R.string.appearance_mode_light, s.lightPreview),
                    Triple(ThemeMode.DARK, R.string.appearance_mode_dark, s.darkPreview),
                ).forEach { (mode, label, preview) ->
                    Column(
                        Modifier.weight(1f).clickable {
                            scope.launch {
                                // Each mode has its own setter, so a tap writes only that mode,
                                // and the border moves once themeMode emits it.
                                when (mode) {
                                    ThemeMode.SYSTEM -> setSystemThemeMode(settingsRepository)
                                    ThemeMode.LIGHT -> setLightThemeMode(settingsRepository)
                                    ThemeMode.DARK -> setDarkThemeMode(settingsRepository)
                                }
                            }
                        },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        val shape = RoundedCornerShape(12.dp)
                        // Only the card equal to the stored mode gets the primary-colour border;
                        // the others are gray.
                        val border = if (mode == themeMode) MaterialTheme.colorScheme.primary else Color.Gray
                        // Clip and border use the same 12 dp shape so the preview's corners sit
                        // inside the outline.
                        Box(Modifier.fillMaxWidth().height(96.dp).clip(shape).border(2.dp, border, shape)) { preview() }
                        Text(stringResource(label), Modifier.padding(top = 4.dp))
                    }
                }
            }
        }
        item(content = s.spacer12dp)
        item {
            // Presets sit in a SettingsGroup with a subtitle, then a padded row of swatches.
            SettingsGroup(stringResource(R.string.appearance_color_title)) {
                Text(stringResource(R.string.appearance_color_subtitle), Modifier.padding(16.dp))
                Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // One 40 dp circle per preset in enum order, filled with the preset's
                    // lightPrimary colour whatever the current mode.
                    ThemePreset.entries.forEach { preset ->
                        val width = if (preset == themePreset) 3.dp else 0.dp
                        // A width of 0 dp draws no ring, so only the selected preset shows a 3 dp
                        // outline; screen readers hear the enum name.
                        Box(
                            Modifier.size(40.dp).clip(CircleShape).background(preset.lightPrimary)
                                .border(width, MaterialTheme.colorScheme.onSurface, CircleShape)
                                .semantics { contentDescription = preset.name }
                                .clickable { scope.launch { applyThemePreset(settingsRepository, preset) } }
                        )
                    }
                }
            }
        }
        item(content = s.spacer16dp)
    }
}

/** A small screen drawn in light colours. */
@Composable
fun LightPreviewContent() = PreviewScreen(Color(0xFFF5F5F5), Color(0xFFD0D0D0))

/** A small screen drawn in dark colours. */
@Composable
fun DarkPreviewContent() = PreviewScreen(Color(0xFF1B1B1B), Color(0xFF444444))

/** Half light, half dark: the theme follows the system. */
@Composable
fun AutoPreviewContent() = Row(Modifier.fillMaxSize()) {
    // Each half takes weight 1, so the light preview fills the left half and the dark one the
    // right.
    Box(Modifier.weight(1f)) { LightPreviewContent() }
    Box(Modifier.weight(1f)) { DarkPreviewContent() }
}

/**
 * Fills with background and draws a 16 dp strip of the bar colour across the top.
 */
@Composable
private fun PreviewScreen(background: Color, bar: Color) = Box(Modifier.fillMaxSize().background(background)) {
    Box(Modifier.fillMaxWidth().height(16.dp).background(bar))
}
