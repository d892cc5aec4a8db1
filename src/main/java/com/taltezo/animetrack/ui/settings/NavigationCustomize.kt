// Not named after the screen: the Compose compiler would give this file a ComposableSingletons class
// under the name the given singletons object already holds.
package com.taltezo.animetrack.ui.settings

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.FabLocation
import com.taltezo.animetrack.data.NavigationLabelMode
import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Greetings longer than this stay in the text field and are marked as an error, but are not
 * written to the repository.
 */
private const val MAX_GREETING_LENGTH = 30

/** Navigation style, labels, tabs, add button, top bar, capsule blur and the home greeting. */
@Composable
fun NavigationCustomizeScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    val repo = settingsRepository
    // Each initial value here is what the control shows until its flow first emits.
    val style by repo.navigationStyle.collectAsState(initial = NavigationStyle.CAPSULE)
    val labelMode by repo.navigationLabelMode.collectAsState(initial = NavigationLabelMode.ICON_AND_TEXT)
    val showFavorites by repo.showFavorites.collectAsState(initial = true)
    val showTimeline by repo.showTimeline.collectAsState(initial = false)
    val showSchedule by repo.showSchedule.collectAsState(initial = true)
    val fab by repo.fabLocation.collectAsState(initial = FabLocation.BOTTOM_RIGHT)
    val hideTopBar by repo.hideTopBarOnScrollEnabled.collectAsState(initial = false)
    val blur by repo.capsuleAdvancedBlurEnabled.collectAsState(initial = false)
    val storedGreeting by repo.greeting.collectAsState(initial = "")
    // Null means the user has not typed yet, so the field shows the stored greeting; after the
    // first edit, the local text wins for as long as this composition lives.
    var greeting by remember { mutableStateOf<String?>(null) }
    // Main: toasts follow IO work.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val context = LocalContext.current
    // Each triple is a label resource, a slider state kept in step with its stored value, and the
    // setter that saves that state. rememberSynced is called four times in the same order on every
    // composition, which keeps each remembered state tied to the same setting.
    val blurValues = listOf(
        Triple(R.string.developer_blur_radius, rememberSynced(repo.advancedBlurRadius), ::setAdvancedBlurRadius),
        Triple(R.string.developer_blur_background_alpha, rememberSynced(repo.advancedBlurBackgroundAlpha), ::setAdvancedBlurBackgroundAlpha),
        Triple(R.string.developer_blur_tint_alpha, rememberSynced(repo.advancedBlurTintAlpha), ::setAdvancedBlurTintAlpha),
        Triple(R.string.developer_blur_noise, rememberSynced(repo.advancedBlurNoise), ::setAdvancedBlurNoise),
    )
    // Short name for the object holding the fixed composable lambdas: the title, back icon,
    // spacers, hint and empty supporting text.
    val s = ComposableSingletonsNavigationCustomizeScreen
    SettingsScreenScaffold(s.titleText, s.backIcon, onBack) {
        item(content = s.spacer4dp)
        item {
            SettingsGroup(stringResource(R.string.nav_custom_style_title)) {
                Column {
                    RadioRow(stringResource(R.string.nav_custom_style_capsule_desc), null, style == NavigationStyle.CAPSULE) {
                        scope.launch { setNavigationStyleToCapsule(repo) }
                    }
                    RadioRow(stringResource(R.string.nav_custom_style_bottom_desc), null, style == NavigationStyle.BOTTOM) {
                        scope.launch { setNavigationStyleToBottom(repo) }
                    }
                    // The blur switch exists only for the capsule style; choosing the bottom style
                    // hides it without changing the stored flag.
                    if (style == NavigationStyle.CAPSULE) {
                        SwitchRow(stringResource(R.string.nav_custom_advanced_blur), stringResource(R.string.nav_custom_advanced_blur_desc), blur) {
                            scope.launch { setCapsuleAdvancedBlurEnabled(repo, it) }
                        }
                    }
                    // The sliders need both the capsule style and the blur flag.
                    if (style == NavigationStyle.CAPSULE && blur) {
                        blurValues.forEach { (label, state, save) ->
                            Text(stringResource(label), Modifier.padding(horizontal = 16.dp))
                            // Dragging only changes the local state, and the value is saved once
                            // when the gesture ends, so the repository sees one write per drag
                            // instead of one per frame. The radius slider spans 0 to 64 and the
                            // others 0 to 1, chosen by comparing the label resource.
                            Slider(
                                value = state.floatValue,
                                onValueChange = { state.floatValue = it },
                                valueRange = if (label == R.string.developer_blur_radius) 0f..64f else 0f..1f,
                                modifier = Modifier.padding(horizontal = 16.dp),
                                onValueChangeFinished = { scope.launch { save(repo, state) } },
                            )
                        }
                        // The reset runs in the main-thread scope, so the toast can be shown right
                        // after the suspend call returns. The sliders move when the stored flows
                        // emit the defaults and rememberSynced copies them in.
                        TextButton(onClick = {
                            scope.launch {
                                resetAdvancedBlurDefaults(repo)
                                Toast.makeText(context, context.getString(R.string.developer_blur_reset_toast), Toast.LENGTH_SHORT).show()
                            }
                        }, Modifier.padding(horizontal = 8.dp)) { Text(stringResource(R.string.developer_blur_reset)) }
                    }
                }
            }
        }
        item(content = s.spacer16dp)
        item {
            SettingsGroup(stringResource(R.string.nav_custom_label_mode_title)) {
                Column {
                    // Pairs each label mode with its text, giving one row per pair that is
                    // selected when it matches the collected mode.
                    listOf(
                        NavigationLabelMode.ICON_AND_TEXT to R.string.nav_custom_label_icon_text,
                        NavigationLabelMode.ICON_ONLY to R.string.nav_custom_label_icon_only,
                        NavigationLabelMode.TEXT_ONLY to R.string.nav_custom_label_text_only,
                    ).forEach { (mode, label) ->
                        RadioRow(stringResource(label), null, labelMode == mode) { scope.launch { setNavigationLabelMode(repo, mode) } }
                    }
                }
            }
        }
        item(content = s.spacer16dp)
        item {
            SettingsGroup(stringResource(R.string.nav_custom_content_title)) {
                Column {
                    SwitchRow(stringResource(R.string.nav_custom_show_favorites), stringResource(R.string.nav_custom_show_favorites_desc), showFavorites) {
                        scope.launch { setShowFavorites(repo, it) }
                    }
                    SwitchRow(stringResource(R.string.nav_custom_show_timeline), stringResource(R.string.nav_custom_show_timeline_desc), showTimeline) {
                        scope.launch { setShowTimeline(repo, it) }
                    }
                    SwitchRow(stringResource(R.string.nav_custom_show_schedule), stringResource(R.string.nav_custom_show_schedule_desc), showSchedule) {
                        // Unlike its neighbours, this switch calls the repository's own setter
                        // directly.
                        scope.launch { repo.setShowSchedule(it) }
                    }
                }
            }
        }
        item(content = s.spacer16dp)
        item {
            SettingsGroup(stringResource(R.string.nav_custom_fab_title)) {
                Column {
                    // Each location has its own setter, so no location value is passed.
                    RadioRow(stringResource(R.string.nav_custom_fab_bottom_right_desc), null, fab == FabLocation.BOTTOM_RIGHT) {
                        scope.launch { setFabLocationToBottomRight(repo) }
                    }
                    RadioRow(stringResource(R.string.nav_custom_fab_top_bar_desc), null, fab == FabLocation.TOP_BAR) {
                        scope.launch { setFabLocationToTopBar(repo) }
                    }
                }
            }
        }
        item(content = s.spacer16dp)
        item {
            SettingsGroup(stringResource(R.string.nav_custom_topbar_title)) {
                // A single switch, so it sits in the group without a Column.
                SwitchRow(stringResource(R.string.nav_custom_hide_topbar_on_scroll), stringResource(R.string.nav_custom_hide_topbar_on_scroll_desc), hideTopBar) {
                    scope.launch { setHideTopBarOnScrollEnabled(repo, it) }
                }
            }
        }
        item(content = s.spacer16dp)
        item {
            SettingsGroup(stringResource(R.string.nav_custom_greeting_title)) {
                val text = greeting ?: storedGreeting
                // A 31-character text counts as too long, which turns on the error state and swaps
                // in the too-long message; 30 characters is still allowed.
                val tooLong = text.length > MAX_GREETING_LENGTH
                // Every keystroke updates the field, but only texts of at most 30 characters are
                // saved, so typing a 31st character leaves the stored greeting at its previous,
                // shorter value.
                OutlinedTextField(
                    value = text,
                    onValueChange = { value ->
                        greeting = value
                        if (value.length <= MAX_GREETING_LENGTH) scope.launch { repo.setGreeting(value) }
                    },
                    modifier = Modifier.padding(16.dp),
                    label = { Text(stringResource(R.string.nav_custom_greeting_subtitle)) },
                    placeholder = s.greetingHint,
                    isError = tooLong,
                    supportingText = if (tooLong) {
                        { Text(stringResource(R.string.nav_custom_greeting_too_long)) }
                    } else s.empty,
                    singleLine = true,
                )
            }
        }
        item(content = s.spacer16dp)
    }
}

/** A local value that a slider moves, reset to the stored value whenever that changes. */
@Composable
private fun rememberSynced(flow: Flow<Float>): MutableFloatState {
    // NaN stands for no value yet, so the first frames can be told apart from a real stored
    // number.
    val stored by flow.collectAsState(initial = Float.NaN)
    // Starts at 0, which the slider shows until the stored value arrives.
    val state = remember { mutableFloatStateOf(0f) }
    // Keyed on the stored value, so each new emission, such as one following a save or a reset, is
    // copied into the local state. NaN is skipped, so the placeholder 0 stays until a real value
    // arrives.
    LaunchedEffect(stored) { if (!stored.isNaN()) state.floatValue = stored }
    return state
}
