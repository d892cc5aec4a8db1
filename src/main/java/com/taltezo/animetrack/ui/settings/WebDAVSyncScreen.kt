/*
 * Edits the WebDAV connection and runs a connection test, a backup or a restore on demand. The
 * URL, user and password are local state filled once from the repository when the screen opens,
 * and every edit writes all three back through save. run also saves them before each action, then
 * runs the action on Dispatchers.IO and shows its returned text, or the failure, in one message
 * line. The restore mode (merge or overwrite) is local state only and starts as merge on each
 * visit. The backup format is stored in the repository.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.backup.BackupManager
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The WebDAV server and its account, test connection, back up / restore now, the backup format. */
@Composable
fun WebDAVSyncScreen(settingsRepository: SettingsRepository, onBack: () -> Unit, onNavigateToAutoSync: () -> Unit) {
    val repo = settingsRepository
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The format reads as 0 (JSON) until the repository emits.
    val strategy by repo.webdavBackupStrategy.collectAsState(initial = 0)
    var url by remember { mutableStateOf("") }
    var user by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var overwrite by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // Runs once while the screen stays in composition, copying each stored value in turn. Until it
    // finishes, the fields are empty.
    LaunchedEffect(Unit) {
        url = repo.webdavUrl.first()
        user = repo.webdavUsername.first()
        password = repo.webdavPassword.first()
    }

    // The URL is trimmed before it is stored. The user name and password are stored exactly as
    // typed.
    suspend fun save() = repo.saveWebdavConfig(url.trim(), user, password)

    /** Saves the fields, then runs [action] off the main thread and shows what it returns. */
    fun run(action: suspend () -> String) {
        // The loading text is set at once, on the click, and is replaced by the action's result
        // when the coroutine ends.
        message = context.getString(R.string.common_loading)
        scope.launch {
            // Saving first means the stored configuration matches the fields before any action
            // that takes repo starts.
            save()
            message = try {
                // Only the action itself is moved to IO. The message assignment happens back on
                // the scope's own dispatcher.
                withContext(Dispatchers.IO) { action() }
            } catch (e: Exception) {
                // An exception's message is appended to the generic failure text, for example
                // "Failed: " followed by that message.
                context.getString(R.string.common_failed) + ": " + e.message
            }
        }
    }

    // Each keystroke updates the local state and starts its own save coroutine, so saves happen
    // once per character typed.
    @Composable
    fun Field(label: Int, value: String, secret: Boolean = false, onChange: (String) -> Unit) = OutlinedTextField(
        value, { onChange(it); scope.launch { save() } }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        label = { Text(stringResource(label)) }, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
    )

    SettingsScreenScaffold({ Text(stringResource(R.string.webdav_sync_title)) }, { PlatformBackIcon() }, onBack) {
        item {
            SettingsGroup(stringResource(R.string.data_manage_webdav_sync)) {
                Column(Modifier.padding(vertical = 8.dp)) {
                    Field(R.string.webdav_sync_server_address, url) { url = it }
                    Field(R.string.webdav_sync_username, user) { user = it }
                    Field(R.string.webdav_sync_password, password, secret = true) { password = it }
                    SettingsRow(stringResource(R.string.webdav_sync_test_connection), onClick = {
                        run {
                            // A null client counts as failure, because null == true is false.
                            val ok = BackupManager.client(repo)?.testConnection() == true
                            context.getString(if (ok) R.string.common_success else R.string.common_failed)
                        }
                    })
                    SettingsRow(stringResource(R.string.webdav_sync_backup_now), onClick = {
                        run {
                            // The format is read from the repository at click time, not from the
                            // collected state.
                            BackupManager.backupToWebDAV(context, repo, AppContainer.animeRepository, repo.webdavBackupStrategy.first())
                            context.getString(R.string.common_success)
                        }
                    })
                    SettingsRow(stringResource(R.string.webdav_sync_restore_now), onClick = {
                        run {
                            // The restore uses the merge or overwrite choice held on this screen.
                            // The result's inserted, total and skipped counts fill the format
                            // string, in that order.
                            val r = BackupManager.restoreFromWebDAV(context, repo, AppContainer.animeRepository, repo.webdavBackupStrategy.first(), overwrite)
                            context.getString(R.string.webdav_sync_restore_result, r.insertedCount, r.totalCount, r.skippedCount)
                        }
                    })
                    // The message line appears only after the first action has started.
                    message?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.primary) }
                }
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
        item {
            SettingsGroup(stringResource(R.string.webdav_sync_restore_mode)) {
                Column {
                    // Merge is selected while overwrite is false, which is the starting state on
                    // each visit.
                    RadioRow(stringResource(R.string.webdav_sync_restore_merge), null, !overwrite) { overwrite = false }
                    RadioRow(stringResource(R.string.webdav_sync_restore_overwrite), null, overwrite) { overwrite = true }
                }
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
        item {
            SettingsGroup(stringResource(R.string.webdav_sync_backup_strategy)) {
                Column {
                    // Values 0 (JSON) and 1 (ZIP) are written directly, with no lock and no
                    // schedule update. The note below says that this choice also applies to
                    // restores.
                    RadioRow(stringResource(R.string.webdav_sync_format_json), stringResource(R.string.webdav_sync_format_json_desc), strategy == 0) {
                        scope.launch { repo.setWebdavBackupStrategy(0) }
                    }
                    RadioRow(stringResource(R.string.webdav_sync_format_zip), stringResource(R.string.webdav_sync_format_zip_desc), strategy == 1) {
                        scope.launch { repo.setWebdavBackupStrategy(1) }
                    }
                    Text(stringResource(R.string.webdav_sync_strategy_affects_restore), Modifier.padding(16.dp), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
        item {
            SettingsGroup(stringResource(R.string.webdav_sync_auto_sync)) {
                // Opens the auto backup screen, where the automatic settings above are kept.
                SettingsRow(stringResource(R.string.webdav_auto_title), stringResource(R.string.webdav_auto_enable_desc), onNavigateToAutoSync)
            }
        }
        item { Spacer(Modifier.height(16.dp)) }
    }
}
