/*
 * Runs the in-app update flow through one shared MutableState<UpdateUiState>. checkForUpdate fills
 * the state with a newer release, up to date, or an error. From the dialog, the user can start
 * downloadUpdate, which saves the APK in the cache and records whether its SHA-256 matches.
 * installUpdate then opens the system installer, or the screen where the user allows this app to
 * install apps. The stateful UpdateDialog connects these steps to the buttons. The stateless one
 * picks what to show from the state alone and retries the install when the user comes back with
 * permission granted.
 */
package com.taltezo.animetrack.ui.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.remote.UpdateRepository
import com.taltezo.animetrack.di.AppContainer
import java.io.File
import kotlinx.coroutines.launch

/** Asks the update server for a newer release than [currentVersion]; the answer lands in [state]. */
suspend fun checkForUpdate(state: MutableState<UpdateUiState>, repository: UpdateRepository, currentVersion: String) {
    state.value = try {
        // A null answer from the repository means no newer release was found.
        repository.checkForUpdate(currentVersion)?.let { UpdateUiState(updateInfo = it) } ?: UpdateUiState(upToDate = true)
    } catch (e: Exception) {
        // The message may be empty; the dialog shows a generic error text for a blank one.
        UpdateUiState(error = e.message.orEmpty())
    }
}

/** Downloads the release's APK to [apk] and checks it against the release's SHA-256. */
suspend fun downloadUpdate(state: MutableState<UpdateUiState>, repository: UpdateRepository, apk: File) {
    // Does nothing when the state holds no release, for example after the dialog was closed.
    val info = state.value.updateInfo ?: return
    state.value = state.value.copy(shaVerifyState = ShaVerifyState.VERIFYING)
    // Any exception from the download becomes null here and so ends as FAILED. The comparison
    // ignores case, so the hex digest matches whether it uses upper- or lower-case letters.
    val sha = runCatching { repository.download(info.downloadUrl, apk) }.getOrNull()
    val verified = sha != null && sha.equals(info.sha256, ignoreCase = true)
    // The state is read again after the download, so fields changed in the meantime are kept. If
    // the dialog was cleared, only shaVerifyState changes and still no dialog shows.
    state.value = state.value.copy(shaVerifyState = if (verified) ShaVerifyState.VERIFIED else ShaVerifyState.FAILED)
}

/** Hands the verified [apk] to the system installer, or asks for the right to install apps first. */
fun installUpdate(context: Context, state: MutableState<UpdateUiState>, apk: File) {
    val allowed = context.packageManager.canRequestPackageInstalls()
    // installFailed records a refusal so the resume effect in the dialog knows to try again later.
    state.value = state.value.copy(installFailed = !allowed)
    val intent = if (allowed) {
        // The content URI together with the read grant lets the installer open a file in this
        // app's private cache. The authority has to match the app's FileProvider entry.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
    }
    // NEW_TASK lets the start succeed from a context that is not an Activity.
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The update dialog for [state]: closing it clears [state]; the APK is downloaded to and installed from the cache. */
@Composable
fun UpdateDialog(state: MutableState<UpdateUiState>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The APK always goes to the same file, so a new download replaces the old one and installing
    // always uses the latest download.
    val apk = File(context.cacheDir, "update.apk")
    UpdateDialog(
        state.value,
        onDismiss = { state.value = UpdateUiState() },
        onUpdateNow = { scope.launch { downloadUpdate(state, UpdateRepository(), apk) } },
        onInstall = { installUpdate(context, state, apk) },
    )
}

/** Shows what [state] holds: a new release with its download and install steps, up to date, or failed. */
@Composable
fun UpdateDialog(state: UpdateUiState, onDismiss: () -> Unit, onUpdateNow: () -> Unit, onInstall: () -> Unit) {
    val s = ComposableSingletonsUpdateDialog
    val info = state.updateInfo
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Back from the system's install permission screen: try the install again once it is allowed.
    LifecycleResumeEffect(state.installFailed) {
        if (state.installFailed && context.packageManager.canRequestPackageInstalls()) onInstall()
        PauseOrDisposeEffect(this)
    }
    when {
        // A release comes before upToDate and error, so it is shown whenever it is present.
        info != null -> AlertDialog(
            onDismissRequest = { if (!info.forceUpdate) onDismiss() },
            title = { Text("${stringResource(R.string.update_dialog_new_version)} ${info.versionName}") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(stringResource(if (info.forceUpdate) R.string.update_dialog_force_update else R.string.update_dialog_not_force_update))
                    Text(info.changelog.ifBlank { stringResource(R.string.update_dialog_no_changelog) })
                    Text(
                        stringResource(
                            when (state.shaVerifyState) {
                                ShaVerifyState.NONE -> R.string.update_dialog_download_notice
                                ShaVerifyState.VERIFYING -> R.string.update_dialog_sha_verifying
                                ShaVerifyState.VERIFIED -> R.string.update_dialog_sha_verified
                                ShaVerifyState.FAILED -> R.string.update_dialog_sha_failed
                            }
                        )
                    )
                    if (state.installFailed) Text(stringResource(R.string.update_dialog_install_failed_permission))
                }
            },
            confirmButton = {
                when (state.shaVerifyState) {
                    // NONE starts the download, VERIFYING offers cancel (which closes the dialog),
                    // VERIFIED installs (labelled as a retry after a refusal), and FAILED
                    // downloads again.
                    ShaVerifyState.NONE -> TextButton(onUpdateNow, content = s.updateNowText)
                    ShaVerifyState.VERIFYING -> TextButton(onDismiss, content = s.cancelText)
                    ShaVerifyState.VERIFIED -> TextButton(onInstall, content = if (state.installFailed) s.retryInstallText else s.installText)
                    ShaVerifyState.FAILED -> TextButton(onUpdateNow, content = s.redownloadText)
                }
            },
            dismissButton = {
                if (!info.forceUpdate && state.shaVerifyState == ShaVerifyState.NONE) {
                    // The skipped version is saved in the background, and the dialog closes at
                    // once without waiting for the save.
                    TextButton({ scope.launch { AppContainer.settingsRepository.setSkippedVersion(info.versionName) }; onDismiss() }, content = s.skipText)
                    TextButton(onDismiss, content = s.laterText)
                } else if (state.shaVerifyState == ShaVerifyState.VERIFIED) {
                    TextButton(onUpdateNow, content = s.redownloadTextInDialog)
                }
            },
        )
        state.upToDate -> AlertDialog(
            onDismissRequest = onDismiss,
            title = s.upToDateText,
            text = s.upToDateMessageText,
            confirmButton = { TextButton(onDismiss, content = s.okText) },
        )
        state.error != null -> AlertDialog(
            onDismissRequest = onDismiss,
            title = s.failedText,
            text = { Text(state.error.ifBlank { stringResource(R.string.update_dialog_unknown_error) }) },
            confirmButton = { TextButton(onDismiss, content = s.errorOkText) },
        )
    }
}
