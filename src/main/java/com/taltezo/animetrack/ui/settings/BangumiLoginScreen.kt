/*
 * Runs the Bangumi account link as a keyed effect and shows either a loading line or a failure
 * message with a retry button. The effect gets a token, reads the user with it, and stores both
 * through the auth manager. Only after both saves does it navigate to the account screen. Any
 * failure other than cancellation switches the screen to its retry state, and retry bumps the key
 * so the whole sequence runs again from the start.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.taltezo.animetrack.ui.settings.ComposableSingletonsBangumiLoginScreen as L

/**
 * Links the Bangumi account, then opens the account screen. Bangumi's own sign-in page cannot be
 * had here: its token exchange is a stand-in on the stubs server (README).
 */
@Composable
fun BangumiLoginScreen(onBack: () -> Unit, onNavigateToBangumiAccount: () -> Unit) {
    var attempt by remember { mutableIntStateOf(0) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on attempt, so each increment cancels a run still in progress and starts a fresh one.
    // Clearing failed first brings the loading text back.
    LaunchedEffect(attempt) {
        failed = false
        try {
            val api = RetrofitClient.bangumiApi
            val token = api.getAccessToken("authorization_code", "stand-in")
            val user = api.getMe("Bearer ${token.accessToken}")
            val authManager = AppContainer.authManager
            // The expiry is stored as an absolute epoch time in milliseconds, with expiresIn read
            // as seconds: 3600 gives now plus 3,600,000.
            authManager.saveTokens(token.accessToken, token.refreshToken, System.currentTimeMillis() + token.expiresIn * 1000)
            authManager.saveUserProfile(user.avatar?.large, user.nickname, user.id, user.username)
            // The saves may resume off the main thread; navigation must run on it.
            withContext(Dispatchers.Main) { onNavigateToBangumiAccount() }
        } catch (e: CancellationException) {
            // Rethrown so that leaving the screen, or a retry restarting the effect, ends the run
            // quietly instead of showing the failure message.
            throw e
        } catch (e: Exception) {
            failed = true
        }
    }
    AccountScreenScaffold(L.titleText, L.backIcon, onBack) {
        if (failed) {
            Text(stringResource(R.string.bangumi_login_failed))
            Button(onClick = { attempt++ }, content = L.retryText)
        } else {
            Text(stringResource(R.string.bangumi_login_loading))
        }
    }
}
