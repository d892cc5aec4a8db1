/*
 * Shows Bilibili QR sign-in until the auth manager's login flow reports true, then the signed-in
 * controls: auto-sync switch, follow-list sync and log out. A sync press hands the screen's
 * MutableState holders themselves to fetchAndSyncFollowList, so that call and the later sync calls
 * share state with the button label, result text and selection dialog. The dialog appears whenever
 * showSyncDialog is true and lists unwatchedItems with checkboxes. Its confirm, skip and
 * outside-dismiss paths decide which items, if any, are passed on to be synced. QrLogin runs its
 * own keyed polling effect, separate from the sync state.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.network.BilibiliFollowItem
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.sync.BilibiliSyncManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.taltezo.animetrack.ui.settings.ComposableSingletonsBilibiliLoginScreen as L

/** Bilibili: QR sign-in, then the follow list sync with its dialog, the auto-sync switch and log out. */
@Composable
fun BilibiliLoginScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both managers are built once when the screen enters composition and reused across
    // recompositions, since they are wrapped in remember.
    val authManager = remember { BilibiliAuthManager(context) }
    val syncManager = remember { BilibiliSyncManager(context) }
    // Until the flow first emits, the screen treats the user as signed out, so the QR sign-in can
    // show briefly before the signed-in view.
    val isLoggedIn by authManager.isLoggedIn.collectAsState(false)
    val autoSync by authManager.autoSync.collectAsState(false)
    // These are kept as MutableState objects rather than delegated vars so the holders can be
    // passed to the helper functions below.
    val isSyncing = remember { mutableStateOf(false) }
    val syncResult = remember { mutableStateOf<String?>(null) }
    val isSyncSuccess = remember { mutableStateOf(false) }
    val unwatchedItems = remember { mutableStateOf(emptyList<BilibiliFollowItem>()) }
    val watchedItems = remember { mutableStateOf(emptyList<BilibiliFollowItem>()) }
    // Positions in unwatchedItems, not items, so a selection only stays meaningful while that list
    // is unchanged. Being a set, a position can't be counted twice.
    val selectedIndices = remember { mutableStateOf(emptySet<Int>()) }
    val showSyncDialog = remember { mutableStateOf(false) }

    AccountScreenScaffold(L.titleText, L.backIcon, onBack) {
        if (!isLoggedIn) {
            QrLogin(authManager)
        } else {
            Text(stringResource(R.string.bilibili_login_logged_in), style = MaterialTheme.typography.titleLarge)
            SwitchRow(stringResource(R.string.bilibili_login_auto_sync), stringResource(R.string.bilibili_login_auto_sync_desc), autoSync) {
                scope.launch { setAutoSync(authManager, it) }
            }
            // Disabled while a fetch runs, which keeps a second press from starting a parallel
            // fetch.
            Button(
                enabled = !isSyncing.value,
                onClick = {
                    isSyncing.value = true
                    syncResult.value = null
                    scope.launch {
                        fetchAndSyncFollowList(
                            syncManager, context, isSyncing, syncResult, isSyncSuccess,
                            unwatchedItems, watchedItems, selectedIndices, showSyncDialog,
                        )
                    }
                },
            ) {
                // The first matching case wins: while syncing the label is fetching, and otherwise
                // any earlier result, success or failure, turns it into resync.
                Text(stringResource(
                    when {
                        isSyncing.value -> R.string.bilibili_login_fetching
                        syncResult.value != null -> R.string.bilibili_login_resync
                        else -> R.string.bilibili_login_sync_list
                    }
                ))
            }
            // The message colour follows isSyncSuccess, so the same text slot shows either a
            // success or an error message.
            syncResult.value?.let {
                Text(it, color = if (isSyncSuccess.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            }
            // onBack runs only after logout returns, and it is moved onto the main thread for
            // navigation.
            OutlinedButton(onClick = { scope.launch { logout(authManager); withContext(Dispatchers.Main) { onBack() } } }, content = L.logoutText)
        }
    }

    if (showSyncDialog.value) {
        // Confirm syncs every watched item plus only the checked unwatched ones. Skip syncs the
        // watched items alone. Dismissing from outside just closes the dialog and starts no sync.
        AlertDialog(
            onDismissRequest = { showSyncDialog.value = false },
            title = { Text(stringResource(R.string.bilibili_login_sync_list)) },
            text = {
                Column {
                    // The count reflects the selection live, since it reads the same set the rows
                    // toggle.
                    Text(stringResource(R.string.bilibili_login_selected_count, selectedIndices.value.size))
                    unwatchedItems.value.forEachIndexed { index, item ->
                        val selected = index in selectedIndices.value
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.clickable {
                                // Tapping anywhere on the row adds or removes this position. For
                                // example, with {0, 2} selected, tapping row 2 leaves {0}.
                                selectedIndices.value = if (selected) selectedIndices.value - index else selectedIndices.value + index
                            },
                        ) {
                            // A null handler makes the checkbox display-only; the row's click
                            // handles every toggle.
                            Checkbox(checked = selected, onCheckedChange = null)
                            Text(item.title)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSyncDialog.value = false
                        val items = watchedItems.value + unwatchedItems.value.filterIndexed { i, _ -> i in selectedIndices.value }
                        scope.launch { syncSelectedItems(syncManager, items, context, isSyncing, syncResult, isSyncSuccess) }
                    },
                    content = L.addText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showSyncDialog.value = false
                        scope.launch { syncWatchedItems(syncManager, context, isSyncing, syncResult, watchedItems, isSyncSuccess) }
                    },
                    content = L.skipText,
                )
            },
        )
    }
}

/** The QR sign-in: a QR code (a plain placeholder square), polled until the login is confirmed. */
@Composable
private fun QrLogin(authManager: BilibiliAuthManager) {
    val context = LocalContext.current
    var attempt by remember { mutableIntStateOf(0) }
    var qrUrl by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableIntStateOf(R.string.bilibili_login_generating_qr) }
    // Each retry or regenerate bumps attempt, which cancels the previous polling loop and resets
    // the code and status before asking for a new one.
    LaunchedEffect(attempt) {
        qrUrl = null
        status = R.string.bilibili_login_generating_qr
        try {
            // A missing data payload throws here, and the generic catch below turns that into the
            // generate-failed status.
            val qr = RetrofitClient.bilibiliApi.generateQrCode().data!!
            qrUrl = qr.url
            status = R.string.bilibili_login_scan_qr
            // Loops until a branch breaks. A code that matches no branch leaves the status
            // unchanged and polls again after the delay.
            while (true) {
                val poll = RetrofitClient.bilibiliApi.pollQrCode(qr.qrcodeKey).data!!
                when (poll.code) {
                    0 -> {
                        val session = Uri.parse(poll.url)
                        // The user id and session value come from query parameters of the returned
                        // URL. If either is absent, the !! throws and the status shows generation
                        // failed.
                        authManager.saveLogin(session.getQueryParameter("DedeUserID")!!.toLong(), session.getQueryParameter("SESSDATA")!!)
                        break
                    }
                    86038 -> { // expired
                        status = R.string.bilibili_login_qr_expired
                        break
                    }
                    86090 -> status = R.string.bilibili_login_qr_confirm // scanned, not yet confirmed
                }
                // The 2-second pause is also a cancellation point, so leaving composition or a
                // retry stops the loop here.
                delay(2000)
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation from a retry or from leaving the screen is not
            // reported as a failure.
            throw e
        } catch (e: Exception) {
            status = R.string.bilibili_login_qr_generate_failed
        }
    }
    L.loginTitle()
    val qrDescription = stringResource(R.string.bilibili_login_qr_code)
    qrUrl?.let { url ->
        Box(Modifier.size(180.dp).background(MaterialTheme.colorScheme.onSurface).semantics { contentDescription = qrDescription })
        // runCatching drops the error when no installed app can open the URL, so the tap simply
        // does nothing.
        Button(onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }, content = L.openBiliText)
    }
    Text(stringResource(status))
    val expired = status == R.string.bilibili_login_qr_expired
    // The button appears only in the expired and failed states: expired offers regenerate, and
    // failure offers retry.
    if (expired || status == R.string.bilibili_login_qr_generate_failed) {
        OutlinedButton(onClick = { attempt++ }, content = if (expired) L.regenQrText else L.retryText)
    }
}
