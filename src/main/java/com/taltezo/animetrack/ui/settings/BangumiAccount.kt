/*
 * Shows the logged-in Bangumi account with pull and push buttons and a logout button. Sync
 * progress is a local BangumiSyncState: sync() sets it to Running before launching, then to Done
 * or Failed when the work returns. The buttons, their labels and the result line all read it
 * through BangumiAccountUiState.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.taltezo.animetrack.ui.settings.ComposableSingletonsBangumiAccountScreen as L

/** The linked Bangumi account: pull the collection into the library, push the library to it, log out. */
@Composable
fun BangumiAccountScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val authManager = AppContainer.authManager
    val nickname by authManager.nicknameFlow.collectAsState(null)
    val avatar by authManager.avatarFlow.collectAsState(null)
    // Kept only while this screen is composed, so a result line is gone after leaving and coming
    // back.
    var syncState by remember { mutableStateOf<BangumiSyncState>(BangumiSyncState.Idle) }
    val uiState = BangumiAccountUiState(nickname, avatar, syncState)

    fun sync(pull: Boolean) {
        syncState = BangumiSyncState.Running(pull)
        scope.launch {
            val syncManager = AppContainer.syncManager
            syncState = if (pull) {
                syncManager.syncRemoteToLocal()
                BangumiSyncState.Done(pull = true)
            } else {
                // Pushes every anime in one snapshot of the library. takeUnless keeps the id only
                // when pushProgressThenStatus returns false, so anime without a bangumiId are
                // skipped and only failures become titles.
                val failed = AppContainer.animeRepository.getAllAnimes().first().mapNotNull { anime ->
                    anime.bangumiId?.takeUnless { syncManager.pushProgressThenStatus(it, anime.watchedEpisodes, anime.status) }
                        ?.let { anime.title }
                }
                // For example, one failed push among three leaves a single title, and joinToString
                // joins several titles with commas.
                if (failed.isEmpty()) BangumiSyncState.Done(pull = false)
                else BangumiSyncState.Failed(failed.joinToString())
            }
        }
    }

    AccountScreenScaffold(L.titleText, L.backIcon, onBack) {
        // Only whether an avatar is known changes the icon's tint; the avatar itself is not drawn.
        Icon(
            Icons.Rounded.AccountCircle,
            contentDescription = stringResource(R.string.bangumi_account_avatar),
            tint = if (uiState.avatar != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
            modifier = Modifier.size(72.dp),
        )
        // A null nickname falls back to a generic logged-in text.
        Text(uiState.nickname ?: stringResource(R.string.bangumi_account_logged_in), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.bangumi_account_auto_sync_hint))
        // Both buttons are disabled while either direction runs, so only one sync starts at a time
        // from here.
        val running = uiState.syncState is BangumiSyncState.Running
        for (pull in listOf(true, false)) {
            val label = when {
                uiState.syncState == BangumiSyncState.Running(pull) ->
                    if (pull) R.string.bangumi_account_pulling else R.string.bangumi_account_pushing
                else -> if (pull) R.string.bangumi_account_pull else R.string.bangumi_account_push
            }
            Button(onClick = { sync(pull) }, enabled = !running, modifier = Modifier.fillMaxWidth()) { Text(stringResource(label)) }
        }
        // Idle and Running show no result line.
        when (val state = uiState.syncState) {
            is BangumiSyncState.Done -> Text(
                stringResource(if (state.pull) R.string.bangumi_account_pull_complete else R.string.bangumi_account_push_complete),
                color = MaterialTheme.colorScheme.primary,
            )
            is BangumiSyncState.Failed -> Text(
                stringResource(R.string.bangumi_account_sync_failed, state.message),
                color = MaterialTheme.colorScheme.error,
            )
            else -> Unit
        }
        // onBack runs on the main dispatcher only after logout returns.
        OutlinedButton(onClick = { scope.launch { authManager.logout(); withContext(Dispatchers.Main) { onBack() } } }, content = L.logoutText)
    }
}
