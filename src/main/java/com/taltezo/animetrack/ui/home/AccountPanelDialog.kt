/*
 * Shows an account dialog with one row for each of three accounts, plus rows for the avatar and
 * the usage statistics. Tapping an account opens a second dialog. Its manage button closes both
 * dialogs and navigates to the account's route, and its logout button appears only while that
 * account is logged in. The avatar dialog picks an image through the system content picker or
 * resets to the default. Login states are collected as Compose state, so the account list is
 * rebuilt whenever one changes.
 */
package com.taltezo.animetrack.ui.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.ui.components.SquircleShape
import com.taltezo.animetrack.ui.components.UsageStatsDialog
import com.taltezo.animetrack.ui.settings.logout
import com.taltezo.animetrack.ui.settings.logoutUser
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import com.taltezo.animetrack.ui.home.ComposableSingletonsAccountPanelDialog as Slots

/** One account of the panel: its title, its three button labels, its screen and its logout. */
private class PanelAccount(
    val title: @Composable () -> Unit,
    val manage: @Composable RowScope.() -> Unit,
    val cancel: @Composable RowScope.() -> Unit,
    val logout: @Composable RowScope.() -> Unit,
    val route: String,
    val onLogout: (() -> Unit)?,
)

/** The account panel: the app's, Bilibili and Bangumi accounts, the avatar and the usage statistics. */
@Composable
fun AccountPanelDialog(onDismiss: () -> Unit, onNavigateToScreen: (String) -> Unit) {
    val auth = AppContainer.authManager
    val bangumiLoggedIn by auth.isLoggedInFlow.collectAsState(false)
    val context = LocalContext.current
    /**
     * remember keeps one manager of each kind across recompositions of the dialog instead of
     * creating one on every pass.
     */
    val user = remember { UserAuthManager(context) }
    val bilibili = remember { BilibiliAuthManager(context) }
    val userLoggedIn by user.isLoggedIn.collectAsState(false)
    val bilibiliLoggedIn by bilibili.isLoggedIn.collectAsState(false)
    val scope = rememberCoroutineScope()
    /**
     * A cancelled pick returns null and is ignored; a picked uri is saved in the dialog's
     * coroutine scope.
     */
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { auth.saveCustomAvatar(uri) }
    }
    /**
     * Rebuilt on every recomposition, so each onLogout follows the current login state; null hides
     * the logout button. The Bangumi route also depends on login: account screen when logged in,
     * login screen otherwise.
     */
    val accounts = listOf(
        PanelAccount(Slots.userTitle, Slots.userManage, Slots.userCancel, Slots.userLogout, "userLogin",
            if (userLoggedIn) { { scope.launch { logoutUser(user, mutableStateOf(true)) } } } else null),
        PanelAccount(Slots.bilibiliTitle, Slots.bilibiliManage, Slots.bilibiliCancel, Slots.bilibiliLogout, "bilibiliLogin",
            if (bilibiliLoggedIn) { { scope.launch { logout(bilibili) } } } else null),
        PanelAccount(Slots.bangumiTitle, Slots.bangumiManage, Slots.bangumiCancel, Slots.bangumiLogout,
            if (bangumiLoggedIn) "bangumiAccount" else "bangumiLogin", if (bangumiLoggedIn) { { scope.launch { auth.logout() } } } else null),
    )
    /**
     * The account whose sub-dialog is open; null means none.
     */
    var opened by remember { mutableStateOf<PanelAccount?>(null) }
    var showAvatar by remember { mutableStateOf(false) }
    var showStats by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
        title = { Text(stringResource(R.string.account_panel_account_management)) },
        text = {
            Column {
                // Each account row only opens its sub-dialog; navigation happens from there.
                accounts.forEach { account -> TextButton(onClick = { opened = account }) { account.title() } }
                TextButton(onClick = { showAvatar = true }) { Slots.changeAvatar() }
                TextButton(onClick = { showStats = true }) { Text(stringResource(R.string.usage_stats_title)) }
            }
        },
        shape = SquircleShape(24.dp),
    )
    /**
     * Manage closes this dialog, dismisses the panel, then navigates. Logout closes only the
     * sub-dialog, so the panel stays open.
     */
    opened?.let { account ->
        AlertDialog(
            onDismissRequest = { opened = null },
            title = account.title,
            confirmButton = {
                TextButton(onClick = { opened = null; onDismiss(); onNavigateToScreen(account.route) }, content = account.manage)
                account.onLogout?.let { logout -> TextButton(onClick = { opened = null; logout() }, content = account.logout) }
            },
            dismissButton = { TextButton(onClick = { opened = null }, content = account.cancel) },
        )
    }
    /**
     * Select image closes the dialog before launching a picker limited to images. Reset clears the
     * custom avatar in a coroutine.
     */
    if (showAvatar) AlertDialog(
        onDismissRequest = { showAvatar = false },
        title = Slots.changeAvatar,
        confirmButton = { TextButton(onClick = { showAvatar = false; pickImage.launch("image/*") }, content = Slots.selectImage) },
        dismissButton = {
            TextButton(onClick = { showAvatar = false; scope.launch { auth.removeCustomAvatar() } }, content = Slots.resetAvatar)
            TextButton(onClick = { showAvatar = false }, content = Slots.avatarCancel)
        },
    )
    /**
     * Closing the statistics clears only its own flag; the panel stays open.
     */
    if (showStats) UsageStatsDialog(onDismiss = { showStats = false })
}
