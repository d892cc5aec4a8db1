package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Developer options: turn developer mode off, add or delete debug cards, open the player settings. */
@Composable
fun DeveloperScreen(onBack: () -> Unit, onNavigateToPlayerSettings: () -> Unit) {
    val context = LocalContext.current
    // Toasts follow IO work: resume on the main thread whatever dispatcher the composition runs on.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val debugCardCount = remember { mutableIntStateOf(1) }
    SettingsScreenScaffold({ Text(stringResource(R.string.developer_title)) }, { PlatformBackIcon() }, onBack) {
        item {
            SettingsGroup(stringResource(R.string.developer_mode)) {
                SwitchRow(stringResource(R.string.developer_mode), stringResource(R.string.developer_mode_desc), true) { enabled ->
                    scope.launch { applyDeveloperMode(AppContainer.settingsRepository, enabled, context, onBack) }
                }
            }
        }
        item {
            SettingsGroup(stringResource(R.string.developer_debug_cards)) {
                Column(Modifier.padding(bottom = 12.dp)) {
                    SettingsRow(stringResource(R.string.developer_debug_cards), stringResource(R.string.developer_debug_cards_desc))
                    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { debugCardCount.intValue = (debugCardCount.intValue - 1).coerceAtLeast(1) }) {
                            Icon(Icons.Rounded.Remove, stringResource(R.string.developer_decrease))
                        }
                        Text(debugCardCount.intValue.toString())
                        IconButton(onClick = { debugCardCount.intValue++ }) {
                            Icon(Icons.Rounded.Add, stringResource(R.string.developer_increase))
                        }
                        Button(onClick = {
                            scope.launch { addDebugAnimeCards(context, debugCardCount, AppContainer.animeRepository) }
                        }) { Text(stringResource(R.string.common_add)) }
                        OutlinedButton(onClick = {
                            scope.launch { deleteDebugAnimeCards(AppContainer.animeRepository, context) }
                        }, Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.common_delete)) }
                    }
                }
            }
        }
        item {
            SettingsGroup(stringResource(R.string.developer_video_player)) {
                SettingsRow(stringResource(R.string.developer_player_settings), stringResource(R.string.developer_video_player_desc), onNavigateToPlayerSettings) {
                    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null)
                }
            }
        }
    }
}
