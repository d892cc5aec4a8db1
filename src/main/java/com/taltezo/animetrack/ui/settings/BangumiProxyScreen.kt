/*
 * Shows and edits two proxy settings: a reverse-proxy host for Bangumi, and an HTTP proxy with
 * host and port. Saved values come from SettingsRepository flows collected as Compose state, while
 * each dialog edits its own local input buffer, which is seeded from the saved value when the
 * dialog opens. Every change, whether a switch toggle or a dialog save, launches a coroutine that
 * writes to the repository and then calls applyBangumiProxySettings in that same coroutine, so the
 * apply step runs after the write has been issued. The private HostItem, HostPortItem and
 * SwitchItem composables draw the rows and hand their clicks back to this screen.
 */
package com.taltezo.animetrack.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.ui.components.AppSwitch
import com.taltezo.animetrack.ui.components.SquircleShape

import kotlinx.coroutines.launch

/**
 * Screen entry point: the caller supplies the repository to read and write, and onBack, which is
 * reached from both the toolbar button and the system back gesture.
 */
@Composable
fun BangumiProxyScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    // Routes system back to the same onBack as the toolbar icon, so both paths leave the screen
    // the same way.
    BackHandler(onBack = onBack)
    // These initial values (false, "", 0) are shown until each flow first emits, so the rows can
    // briefly read as not set and unchecked on the first frame.
    val bangumiProxyEnabled by settingsRepository.bangumiProxyEnabledFlow.collectAsState(initial = false)
    val bangumiProxyHost by settingsRepository.bangumiProxyHostFlow.collectAsState(initial = "")
    val httpProxyEnabled by settingsRepository.httpProxyEnabledFlow.collectAsState(initial = false)
    val httpProxyHost by settingsRepository.httpProxyHostFlow.collectAsState(initial = "")
    val httpProxyPort by settingsRepository.httpProxyPortFlow.collectAsState(initial = 0)
    // Dialog visibility and typed text live only in this composition, kept apart from the saved
    // values so that Cancel simply discards edits. They use plain remember, so they do not survive
    // activity recreation.
    var showBangumiHostDialog by remember { mutableStateOf(false) }
    var bangumiHostInput by remember { androidx.compose.runtime.mutableStateOf("") }
    var showHttpDialog by remember { mutableStateOf(false) }
    var httpHostInput by remember { androidx.compose.runtime.mutableStateOf("") }
    var httpPortInput by remember { androidx.compose.runtime.mutableStateOf("") }
    // Scope bound to this composition: jobs launched from it are cancelled if the screen leaves
    // composition before they finish.
    val coroutineScope = rememberCoroutineScope()
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.bangumi_proxy_title)) }, navigationIcon = {
            IconButton(onClick = onBack) {
                PlatformBackIcon()
            }
        })
    }) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Text(
                    text = stringResource(R.string.bangumi_proxy_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
            item {
                SettingsGroup(
                    title = stringResource(R.string.bangumi_proxy_reverse_group)
                ) {
                    Column {
                        // Copies the saved host into the input buffer before opening, so the
                        // dialog starts from the stored value rather than text left from an
                        // earlier cancelled edit.
                        HostItem(
                            host = bangumiProxyHost,
                            onClick = {
                                bangumiHostInput = bangumiProxyHost
                                showBangumiHostDialog = true
                            })
                        // Only the description reacts to a blank host. The switch stays usable and
                        // reflects the stored flag whatever the host value.
                        SwitchItem(
                            title = stringResource(R.string.bangumi_proxy_enable_reverse),
                            description =if (bangumiProxyHost.isBlank()) stringResource(R.string.bangumi_proxy_set_address_first) else stringResource(
                                R.string.bangumi_proxy_reverse_desc, bangumiProxyHost
                            ),
                            checked = bangumiProxyEnabled,
                            onCheckedChange = { enabled ->
                                coroutineScope.launch {
                                    // Persist first, then apply, in sequence inside one coroutine,
                                    // so the apply step runs after the save call.
                                    settingsRepository.saveBangumiProxyEnabled(enabled)
                                    applyBangumiProxySettings()
                                }
                            })
                    }
                }
            }
            item {
                SettingsGroup(
                    title = stringResource(R.string.bangumi_proxy_http_group)
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // A stored port of zero or less opens the dialog with an empty port field
                        // instead of a literal number, e.g. 0 becomes "" rather than "0".
                        HostPortItem(
                            host = httpProxyHost, port = httpProxyPort, onClick = {
                            httpHostInput = httpProxyHost
                            httpPortInput = if (httpProxyPort > 0) httpProxyPort.toString() else ""
                            showHttpDialog = true
                        })
                        // Same save-then-apply pattern as the reverse-proxy switch, acting on the
                        // HTTP proxy flag.
                        SwitchItem(
                            title = stringResource(R.string.bangumi_proxy_enable_http),
                            description = if (httpProxyHost.isBlank()) stringResource(R.string.bangumi_proxy_set_address_first) else stringResource(
                                R.string.bangumi_proxy_http_desc, httpProxyHost, httpProxyPort
                            ),
                            checked = httpProxyEnabled,
                            onCheckedChange = { enabled ->
                                coroutineScope.launch {
                                    settingsRepository.saveHttpProxyEnabled(enabled)
                                    applyBangumiProxySettings()
                                }
                            })
                    }
                }
            }
            item {
                Text(
                    text = stringResource(R.string.bangumi_proxy_tip),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
    // Both dialogs are declared outside the Scaffold and drawn on top of it while their flag is
    // true.
    if (showBangumiHostDialog) {
        val shape = SquircleShape(24.dp)
        // Dismissing by tapping outside or by Cancel only hides the dialog. The stored host and
        // the typed buffer are left as they are, and the buffer is reseeded on the next open.
        AlertDialog(
            onDismissRequest = { showBangumiHostDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    coroutineScope.launch {
                        // Saves the text exactly as typed, with no trimming or validation at this
                        // point. The dialog closes right away without waiting, and the row updates
                        // once the host flow emits.
                        settingsRepository.saveBangumiProxyHost(bangumiHostInput)
                        applyBangumiProxySettings()
                    }
                    showBangumiHostDialog = false
                }) {
                    Text(
                        stringResource(R.string.common_save)
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showBangumiHostDialog = false }) {
                    Text(
                        stringResource(R.string.common_cancel)
                    )
                }
            },
            title = { Text(stringResource(R.string.bangumi_proxy_set_domain)) },
            text = {
                OutlinedTextField(
                    value = bangumiHostInput,
                    onValueChange = { bangumiHostInput = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.bangumi_proxy_hint)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = true
                )
            },
            shape = shape
        )
    }
    if (showHttpDialog) {
        val shape = SquircleShape(24.dp)
        // On Save the port text is parsed with toIntOrNull, falling back to 0: "" or "80a" gives
        // 0, while "-5" parses to -5. Either result then shows as not set in HostPortItem because
        // port <= 0.
        AlertDialog(
            onDismissRequest = { showHttpDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val port = httpPortInput.toIntOrNull() ?: 0
                    coroutineScope.launch {
                        // Host and port are saved together in one call, followed by the apply
                        // step.
                        settingsRepository.saveHttpProxy(httpHostInput, port)
                        applyBangumiProxySettings()
                    }
                    showHttpDialog = false
                }) {
                    Text(
                        stringResource(R.string.common_save)
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showHttpDialog = false }) {
                    Text(
                        stringResource(R.string.common_cancel)
                    )
                }
            },
            title = { Text(stringResource(R.string.bangumi_proxy_set_address)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = httpHostInput,
                        onValueChange = { httpHostInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.bangumi_proxy_host_placeholder)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                        singleLine = true
                    )
                    // KeyboardType.Number only selects the keyboard and does not filter input, so
                    // non-digits can still be typed and are handled by the parse on Save.
                    OutlinedTextField(
                        value = httpPortInput,
                        onValueChange = { httpPortInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.bangumi_proxy_port_placeholder)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
            },
            shape = shape
        )
    }
}

/**
 * Row showing the reverse-proxy domain label and the current host, or the not-set text when the
 * host is blank or whitespace. The Edit button just calls onClick, and the caller owns the dialog.
 */
@Composable
private fun HostItem(host: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left over, which pushes the Edit button
        // to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.bangumi_proxy_domain_label),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = if (host.isBlank()) stringResource(R.string.common_not_set) else host,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
        TextButton(onClick = onClick) { Text(stringResource(R.string.common_edit)) }
    }
}

@Composable
private fun HostPortItem(host: String, port: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.bangumi_proxy_address_label),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = if (host.isBlank() || port <= 0) stringResource(R.string.common_not_set) else "$host:$port",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
        TextButton(onClick = onClick) { Text(stringResource(R.string.common_edit)) }
    }
}

/**
 * Controlled switch row: checked comes from the caller and toggles are only reported through
 * onCheckedChange. Here that means the switch flips once the repository flow emits the saved
 * value.
 */
@Composable
private fun SwitchItem(
    title: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
        // Passes the callback straight through, so this row holds no toggle state of its own.
        AppSwitch(
            checked = checked, onCheckedChange = onCheckedChange
        )
    }
}
