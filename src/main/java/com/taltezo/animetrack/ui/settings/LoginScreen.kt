/*
 * Shows one entry each for the app's own account, the Bangumi account and the Bilibili account,
 * each with a line telling whether the user is signed in. These states come from flows on two auth
 * managers created here and on the shared Bangumi auth manager. Each entry's tap goes to a
 * navigation callback supplied by the caller. AccountScreenScaffold supplies the top bar and the
 * scrolling column the entries sit in.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.di.AppContainer

/** The account hub: the app's own account, Bangumi and Bilibili, each with its state. */
@Composable
fun LoginScreen(
    onBack: () -> Unit,
    onNavigateToBilibiliLogin: () -> Unit,
    onNavigateToBangumiLogin: () -> Unit,
    onNavigateToBangumiAccount: () -> Unit,
    onNavigateToLogin: () -> Unit,
    settingsRepository: SettingsRepository,
) {
    val context = LocalContext.current
    // Remembered so each manager is created once for this composition instead of on every
    // recomposition.
    val userAuthManager = remember { UserAuthManager(context) }
    val bilibiliAuthManager = remember { BilibiliAuthManager(context) }
    // Null until the flow emits, so the entry reads as not logged in at first.
    val username by userAuthManager.username.collectAsState(null)
    val bangumiLoggedIn by AppContainer.authManager.isLoggedInFlow.collectAsState(false)
    val bilibiliLoggedIn by bilibiliAuthManager.isLoggedIn.collectAsState(false)
    val connected = stringResource(R.string.login_screen_connected)
    AccountScreenScaffold(LoginTitleLambda, LoginBackIconLambda, onBack) {
        // With a name, the subtitle is the logged-in resource formatted with that name; with null,
        // it is the not-logged-in text.
        AccountEntry(
            stringResource(R.string.account_panel_anime_track_account),
            username?.let { stringResource(R.string.account_panel_logged_in_as, it) }
                ?: stringResource(R.string.account_panel_not_logged_in),
            onNavigateToLogin,
        )
        // A connected Bangumi account opens the account page; otherwise the entry leads to the
        // Bangumi login.
        AccountEntry(
            stringResource(R.string.account_panel_bangumi_account),
            if (bangumiLoggedIn) connected else stringResource(R.string.login_screen_bangumi_subtitle),
            if (bangumiLoggedIn) onNavigateToBangumiAccount else onNavigateToBangumiLogin,
        )
        // Unlike the Bangumi entry, this one goes to the Bilibili login callback whether or not an
        // account is connected.
        AccountEntry(
            stringResource(R.string.account_panel_bilibili_account),
            if (bilibiliLoggedIn) connected else stringResource(R.string.login_screen_bilibili_subtitle),
            onNavigateToBilibiliLogin,
        )
    }
}

/**
 * One titled group holding a single clickable list item whose headline is the state line.
 */
@Composable
private fun AccountEntry(title: String, state: String, onClick: () -> Unit) {
    SettingsGroup(title) {
        ListItem(headlineContent = { Text(state) }, modifier = Modifier.clickable(onClick = onClick))
    }
}

/** The top bar with its title and back button over a scrolling column, for the account screens. */
@Composable
internal fun AccountScreenScaffold(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scaffold's inner padding is applied before fillMaxSize and verticalScroll, and the 16 dp
    // padding after them, so the outer inset stays fixed while the 16 dp margin scrolls with the
    // entries, which sit 12 dp apart.
    Scaffold(topBar = { TopAppBar(title = title, navigationIcon = { IconButton(onClick = onBack, content = backIcon) }) }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}
