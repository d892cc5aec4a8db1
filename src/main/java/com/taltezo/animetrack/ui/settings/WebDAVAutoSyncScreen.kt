/*
 * Controls automatic WebDAV backups: a master switch, when a backup is triggered, Wi-Fi only, the
 * interval for scheduled backups and an optional backup format of their own. Each setting is read
 * as a flow from the settings repository and written through apply. apply runs every write one
 * after another under a single Mutex. Only the master switch, the scheduled switch and the
 * interval choices also ask WebDAVAutoSyncManager to update the schedule, inside the same lock and
 * after the write. Rows below the master switch are disabled while it is off, but they keep their
 * values.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.sync.WebDAVAutoSyncManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Auto backup to WebDAV: the switch, its triggers, the interval and the backup format it uses. */
@Composable
fun WebDAVAutoSyncScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    val repo = settingsRepository
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every setting reads as off, and the interval and format as choice 0, until the repository
    // emits its first value.
    val enabled by repo.webdavAutoSyncEnabled.collectAsState(initial = false)
    val onAppOpen by repo.webdavAutoSyncOnAppOpen.collectAsState(initial = false)
    val onDataChange by repo.webdavAutoSyncOnDataChange.collectAsState(initial = false)
    val scheduled by repo.webdavAutoSyncScheduled.collectAsState(initial = false)
    val wifiOnly by repo.webdavAutoSyncWifiOnly.collectAsState(initial = false)
    val interval by repo.webdavAutoSyncInterval.collectAsState(initial = 0)
    val custom by repo.webdavAutoSyncUseCustomStrategy.collectAsState(initial = false)
    val strategy by repo.webdavAutoSyncBackupStrategy.collectAsState(initial = 0)

    // One change at a time, so a schedule is never made from settings that a later change replaced.
    val mutex = remember { Mutex() }

    /** Runs [set], then (re)schedules or cancels the periodic backup when [reschedule]. */
    fun apply(reschedule: Boolean = false, set: suspend () -> Unit) = scope.launch {
        // The reschedule call sits inside the lock and after set(), so it comes after the write
        // that asked for it and before any later write starts.
        mutex.withLock {
            set()
            if (reschedule) WebDAVAutoSyncManager.getInstance().updateSchedule(context)
        }
    }

    // The row and its radio button can run different writes; onButton defaults to onRow. Both go
    // through apply, and both are disabled while the master switch is off.
    @Composable
    fun Choice(title: Int, desc: Int?, selected: Boolean, reschedule: Boolean, onRow: suspend () -> Unit, onButton: suspend () -> Unit = onRow) =
        SyncSettingsRow(stringResource(title), desc?.let { stringResource(it) }, enabled, { apply(reschedule, onRow) }) {
            RadioButton(selected, { apply(reschedule, onButton) }, enabled = enabled)
        }

    SettingsScreenScaffold({ Text(stringResource(R.string.webdav_auto_title)) }, { PlatformBackIcon() }, onBack) {
        item {
            SettingsGroup(stringResource(R.string.webdav_auto_title)) {
                // Turning the master switch on or off also updates the schedule.
                SyncSwitchRow(stringResource(R.string.webdav_auto_enable), stringResource(R.string.webdav_auto_enable_desc), enabled) {
                    apply(true) { updateAutoSyncEnabled(repo, it) }
                }
            }
            // The hint is shown only while auto backup is off, and it explains why the rows below
            // are disabled.
            if (!enabled) {
                Text(stringResource(R.string.webdav_auto_enable_first), Modifier.padding(16.dp), style = MaterialTheme.typography.bodySmall)
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
        item {
            SettingsGroup(stringResource(R.string.webdav_auto_trigger_section)) {
                Column {
                    // The app-open and data-change triggers only store a flag and do not touch the
                    // schedule.
                    SyncSwitchRow(stringResource(R.string.webdav_auto_trigger_app_open), stringResource(R.string.webdav_auto_trigger_app_open_desc), onAppOpen, enabled) {
                        apply { updateAutoSyncOnAppOpen(repo, it) }
                    }
                    SyncSwitchRow(stringResource(R.string.webdav_auto_trigger_data_change), stringResource(R.string.webdav_auto_trigger_data_change_desc), onDataChange, enabled) {
                        apply { updateAutoSyncOnDataChange(repo, it) }
                    }
                    SyncSwitchRow(stringResource(R.string.webdav_auto_trigger_scheduled), stringResource(R.string.webdav_auto_trigger_scheduled_desc), scheduled, enabled) {
                        // The scheduled trigger changes whether a periodic backup exists, so it
                        // updates the schedule.
                        apply(true) { updateAutoSyncScheduled(repo, it) }
                    }
                    // Wi-Fi only is stored without updating the schedule.
                    SyncSwitchRow(stringResource(R.string.webdav_auto_wifi_only), stringResource(R.string.webdav_auto_wifi_only_desc), wifiOnly, enabled) {
                        apply { updateAutoSyncWifiOnly(repo, it) }
                    }
                }
            }
        }
        // The interval section is composed only while scheduled backups are on.
        if (scheduled) {
            item { Spacer(Modifier.height(16.dp)) }
            item {
                SettingsGroup(stringResource(R.string.webdav_auto_sync_interval)) {
                    Column {
                        // Stored interval values 0, 1 and 2 select the 6-hour, 12-hour and daily
                        // rows. Each choice updates the schedule after it is written.
                        Choice(R.string.webdav_auto_interval_6h, null, interval == 0, true, { resetAutoSyncInterval(repo) })
                        Choice(R.string.webdav_auto_interval_12h, null, interval == 1, true, { setAutoSyncInterval12Hours(repo) })
                        Choice(R.string.webdav_auto_interval_daily, null, interval == 2, true, { setAutoSyncIntervalDaily(repo) })
                    }
                }
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
        item {
            SettingsGroup(stringResource(R.string.webdav_auto_strategy_section)) {
                Column {
                    // The custom-format switch writes without updating the schedule.
                    SyncSwitchRow(
                        stringResource(R.string.webdav_auto_custom_strategy),
                        stringResource(if (custom) R.string.webdav_auto_custom_strategy_on else R.string.webdav_auto_custom_strategy_off),
                        custom, enabled,
                    ) { apply { repo.updateWebdavAutoSyncUseCustomStrategy(it) } }
                    // The format choices appear only while the custom format is on. Value 0
                    // selects JSON and 1 selects ZIP. The row and its radio button call separate
                    // repository setters, and neither updates the schedule.
                    if (custom) {
                        Text(stringResource(R.string.webdav_auto_backup_format), Modifier.padding(16.dp, 8.dp), style = MaterialTheme.typography.labelLarge)
                        Choice(R.string.webdav_auto_format_json, R.string.webdav_auto_format_json_desc, strategy == 0, false,
                            { repo.setWebdavAutoSyncBackupStrategyJsonRow() }, { repo.setWebdavAutoSyncBackupStrategyJsonButton() })
                        Choice(R.string.webdav_auto_format_zip, R.string.webdav_auto_format_zip_desc, strategy == 1, false,
                            { repo.setWebdavAutoSyncBackupStrategyZipRow() }, { repo.setWebdavAutoSyncBackupStrategyZipButton() })
                    }
                }
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
    }
}
