/*
 * Builds the About page inside SettingsScreenScaffold. A header shows the app name, a version
 * label that counts taps toward developer mode, and an update-check button. Below it, a group
 * holds rows for the changelog, copyable links and the sponsor images. All transient UI state sits
 * in remembered holders passed by reference to helpers such as loadChangelog and checkForUpdate,
 * which write into them from coroutines on the screen's scope. The changelog, sponsor and update
 * dialogs come after the scaffold and are driven by those same states.
 */
package com.taltezo.animetrack.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.remote.UpdateRepository
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.ui.update.UpdateDialog
import com.taltezo.animetrack.ui.update.UpdateUiState
import com.taltezo.animetrack.ui.update.checkForUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Taps on the version that turn developer mode on. */
private const val DEVELOPER_TAPS = 7

// The first commit names none of the app's addresses: these stand in until the real ones are set.
private const val GITHUB_URL = "https://example.invalid/github"
private const val QQ_GROUP = "000000000"
private const val TG_GROUP_URL = "https://example.invalid/telegram"

/** The app's version and changelog, the update check, links to copy, the sponsor images. */
@Composable
fun AboutScreen(onBack: () -> Unit, onNavigateToDeveloper: () -> Unit) {
    val context = LocalContext.current
    // Main: toasts follow IO work.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val settingsRepository = AppContainer.settingsRepository
    // Until the stored flag's first value arrives it reads false, so the tap counter and the
    // developer button behave as if the mode were off.
    val developerMode by settingsRepository.developerMode.collectAsState(initial = false)
    // Read once per entry to the screen; a null versionName becomes an empty string instead of
    // failing.
    val version = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty() }
    // Counts only while this screen stays composed; leaving and coming back starts again from 0.
    val taps = remember { mutableIntStateOf(0) }
    val changelogContent = remember { mutableStateOf("") }
    val changelogLoading = remember { mutableStateOf(false) }
    val showChangelogDialog = remember { mutableStateOf(false) }
    val showSponsor = remember { mutableStateOf(false) }
    val update = remember { mutableStateOf(UpdateUiState()) }
    SettingsScreenScaffold(AboutTitle, BackIcon, onBack) {
        item {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(R.string.about_app_slogan))
                Text("v$version", Modifier.clickable {
                    if (developerMode) return@clickable
                    // With DEVELOPER_TAPS at 7, taps 3 to 6 each show the hint toast and the 7th
                    // launches enableDeveloperMode.
                    taps.intValue++
                    if (taps.intValue >= DEVELOPER_TAPS) {
                        scope.launch { enableDeveloperMode(settingsRepository, context) }
                    } else if (taps.intValue >= DEVELOPER_TAPS - 4) {
                        Toast.makeText(context, context.getString(R.string.about_dev_mode_hint), Toast.LENGTH_SHORT).show()
                    }
                }.padding(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = {
                        scope.launch { checkForUpdate(update, UpdateRepository(), version) }
                    }, content = CheckUpdateText)
                    // Shown only while developer mode is on, and leads to the developer screen.
                    if (developerMode) OutlinedButton(onClick = onNavigateToDeveloper, content = DeveloperText)
                }
            }
        }
        item {
            SettingsGroup(stringResource(R.string.about_title)) {
                Column {
                    SettingsRow(
                        stringResource(R.string.about_changelog),
                        if (changelogLoading.value) stringResource(R.string.common_loading) else null,
                        {
                            // Set before launching so the row shows the loading text at once. On
                            // failure it is cleared here; on success loadChangelog, which receives
                            // it, handles it.
                            changelogLoading.value = true
                            scope.launch {
                                runCatching { loadChangelog(changelogContent, changelogLoading, showChangelogDialog, version) }
                                    .onFailure { changelogLoading.value = false; toast(context, R.string.common_failed) }
                            }
                        },
                    )
                    // Each LinkRow shows its value as the subtitle and copies that same value when
                    // tapped.
                    LinkRow("GitHub", GITHUB_URL, R.string.about_copied_github, GitHubIcon)
                    LinkRow(stringResource(R.string.about_qq_group), QQ_GROUP, R.string.about_copied_qq, QqGroupIcon)
                    LinkRow(stringResource(R.string.about_tg_group), TG_GROUP_URL, R.string.about_copied_tg, TgGroupIcon)
                    SettingsRow(stringResource(R.string.about_sponsor), onClick = { showSponsor.value = true }, trailing = SponsorIcon)
                }
            }
        }
    }
    // A blank changelog falls back to the no-changelog text, and the text scrolls so a long
    // changelog stays inside the dialog.
    if (showChangelogDialog.value) {
        AlertDialog(
            onDismissRequest = { showChangelogDialog.value = false },
            title = { Text(stringResource(R.string.about_changelog)) },
            text = {
                Text(
                    changelogContent.value.ifBlank { stringResource(R.string.about_no_changelog) },
                    Modifier.verticalScroll(rememberScrollState()),
                )
            },
            confirmButton = { TextButton({ showChangelogDialog.value = false }, content = CloseText) },
        )
    }
    if (showSponsor.value) {
        AlertDialog(
            onDismissRequest = { showSponsor.value = false },
            title = { Text(stringResource(R.string.about_sponsor)) },
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Each pair is a drawable and its content description, drawn side by side at
                    // 120 dp.
                    listOf(R.drawable.sponsor_alipay to R.string.about_alipay_code, R.drawable.sponsor_wechat to R.string.about_wechat_code)
                        .forEach { (image, description) -> Image(painterResource(image), stringResource(description), Modifier.size(120.dp)) }
                }
            },
            confirmButton = { TextButton({ showSponsor.value = false }, content = CloseText) },
        )
    }
    // Composed on every pass with the same state the update button writes.
    UpdateDialog(update)
}

/** A link row: tapping it copies [value] and says so. */
@Composable
private fun LinkRow(title: String, value: String, copied: Int, icon: @Composable () -> Unit) {
    val context = LocalContext.current
    // The row title becomes the clip's label and the value its text.
    SettingsRow(title, value, {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(title, value))
        toast(context, copied)
    }, icon)
}

/**
 * text is a string resource id, resolved through the given context.
 */
private fun toast(context: Context, text: Int) = Toast.makeText(context, context.getString(text), Toast.LENGTH_SHORT).show()
