/*
 * Shows and edits the daily update notification: the on/off switch, three preset times and a
 * custom time chosen in a picker dialog. The switch, hour and minute are read as flows from the
 * settings repository, and each user action is passed to a suspend helper on the screen's
 * coroutine scope. When the app account is logged in, the screen first loads the push settings
 * from the server. It stores them locally and schedules or cancels the daily alarm to match. Later
 * changes can go back to the server through syncPushSettingsToServer, which does nothing while
 * logged out.
 */
package com.taltezo.animetrack.ui.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UpdatePushSettingsRequest
import com.taltezo.animetrack.data.notification.UpdateNotificationManager
import com.taltezo.animetrack.ui.components.SquircleShape
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.taltezo.animetrack.ui.settings.ComposableSingletonsUpdateNotificationScreen as Singletons

/** Daily update notification: the switch, the time (presets or the picker). */
@Composable
fun UpdateNotificationScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the repository emits, the screen shows the switch off and the time as 20:00. That time
    // matches no preset, so for that moment the custom row is the selected one.
    val enabledState = settingsRepository.updateNotificationEnabled.collectAsState(false)
    val hourState = settingsRepository.updateNotificationHour.collectAsState(20)
    val minuteState = settingsRepository.updateNotificationMinute.collectAsState(0)
    // The manager is remembered so the same instance, and the same flow, is used across
    // recompositions. Logged-out (false) is assumed until the flow emits.
    val isLoggedInState = remember { UserAuthManager(context) }.isLoggedIn.collectAsState(false)
    // The grant result is ignored. The launcher only exists so the switch handler can show the
    // system permission prompt.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    var showPicker by remember { mutableStateOf(false) }
    // Keyed on the login state, so this runs again each time the account logs in or out, and it
    // does nothing while logged out. A failed fetch, or a reply without settings, becomes null and
    // leaves the local settings and alarm as they are.
    LaunchedEffect(isLoggedInState.value) {
        if (isLoggedInState.value) runCatching { fetchPushSettings() }.getOrNull()?.settings?.let {
            savePushSettings(settingsRepository, it, it.preferredHour)
            // The server's hour and minute decide the alarm time, and its daily flag decides
            // whether the alarm is scheduled or cancelled.
            if (it.dailyPushEnabled) UpdateNotificationManager.scheduleDailyNotification(context, it.preferredHour, it.preferredMinute)
            else UpdateNotificationManager.cancelDailyNotification(context)
        }
    }
    // These are built on every composition, and their labels come from string resources. A preset
    // matches only on an exact hour and minute.
    val presets = listOf(
        PresetTime(9, 0, stringResource(R.string.update_notif_morning_9)),
        PresetTime(12, 0, stringResource(R.string.update_notif_noon_12)),
        PresetTime(19, 0, stringResource(R.string.update_notif_evening_7)),
    )
    Scaffold(topBar = {
        TopAppBar(title = Singletons.titleText, navigationIcon = {
            IconButton(onClick = onBack, content = Singletons.backIcon)
        })
    }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
            item {
                SettingsGroup(stringResource(R.string.update_notif_title)) {
                    // A toggle runs two steps in order inside one coroutine. The notification
                    // change (permission, schedule, server sync) comes first, and the visible flag
                    // is written only after it.
                    SyncSwitchRow(
                        stringResource(R.string.update_notif_anime_update),
                        stringResource(R.string.update_notif_anime_update_desc),
                        enabledState.value,
                    ) { checked ->
                        scope.launch {
                            toggleUpdateNotification(
                                settingsRepository, checked, context, permissionLauncher,
                                hourState, minuteState, scope, isLoggedInState
                            )
                            setUpdateNotificationVisible(settingsRepository, checked)
                        }
                    }
                }
            }
            // The time section is composed only while notifications are on. Turning them off
            // removes the presets and the custom row.
            if (enabledState.value) {
                item(content = Singletons.timeHeader)
                item(content = Singletons.spacer4dp)
                item {
                    Card(shape = SquircleShape(24.dp), modifier = Modifier.fillMaxWidth()) {
                        presets.forEach { preset ->
                            val selected = preset.hour == hourState.value && preset.minute == minuteState.value
                            // A click on the row and a click on its radio button call two
                            // different helpers, applyPresetTime and applyPresetTimeFromRadio.
                            SyncSettingsRow(preset.label, onClick = {
                                scope.launch { applyPresetTime(settingsRepository, preset, context, scope, isLoggedInState) }
                            }) {
                                androidx.compose.material3.RadioButton(selected, onClick = {
                                    scope.launch { applyPresetTimeFromRadio(settingsRepository, preset, context, scope, isLoggedInState) }
                                })
                            }
                        }
                        // True when no preset matches. The default 20:00 is custom, so the row
                        // shows that stored time through the format string instead of the plain
                        // label.
                        val custom = presets.none { it.hour == hourState.value && it.minute == minuteState.value }
                        SyncRadioRow(
                            if (custom) stringResource(R.string.update_notif_custom_time_format, hourState.value, minuteState.value)
                            else stringResource(R.string.update_notif_custom_time),
                            null, custom,
                        ) { showPicker = true }
                    }
                }
            }
        }
    }
    // The picker state lives inside this branch. It leaves composition when the dialog closes, so
    // each opening starts again from the stored time.
    if (showPicker) {
        val pickerState = rememberTimePickerState(hourState.value, minuteState.value, is24Hour = true)
        // Confirm closes the dialog before the save starts, so the dialog is gone while the save
        // runs. Cancel and dismiss save nothing.
        AlertDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showPicker = false
                    scope.launch { saveTimePickerTime(settingsRepository, pickerState, context, scope, isLoggedInState) }
                }, content = Singletons.okText)
            },
            dismissButton = { TextButton(onClick = { showPicker = false }, content = Singletons.cancelText) },
            title = Singletons.pickerTitle,
            text = { TimePicker(pickerState) },
        )
    }
}

/** Asks for the notification permission where Android needs it and it is not granted yet. */
internal fun requestNotificationPermission(context: Context, launcher: ManagedActivityResultLauncher<String, Boolean>) {
    // Only API 33 (TIRAMISU) and above has a runtime prompt for POST_NOTIFICATIONS. On older
    // versions, or once the permission is granted, nothing is launched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** Sends the push settings to the account server when the app account is logged in. */
internal fun syncPushSettingsToServer(
    scope: CoroutineScope,
    isLoggedInState: State<Boolean>,
    pushEnabled: Boolean,
    dailyPushEnabled: Boolean,
    hour: Int,
    minute: Int
) {
    // The login state is read at call time, so a change made while logged out is never sent to the
    // server.
    if (!isLoggedInState.value) return
    val request = UpdatePushSettingsRequest(pushEnabled, dailyPushEnabled, hour, minute)
    // Fire and forget: the request runs on the caller's scope, any failure is swallowed, and the
    // caller is never told the result.
    scope.launch { runCatching { RetrofitClient.userAuthApi.updatePushSettings(request) } }
}
