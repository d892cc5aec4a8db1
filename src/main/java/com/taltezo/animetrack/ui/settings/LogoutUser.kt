/*
 * Logs the user out by first asking the server to revoke the cached refresh token, if one exists,
 * then clearing the local session, and finally resetting the caller's busy flag on the main
 * thread.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UserAuthLogoutRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun logoutUser(userAuthManager: UserAuthManager, isLoggingOut: androidx.compose.runtime.MutableState<Boolean>) {
    try {
        val refreshToken = userAuthManager.getCachedRefreshToken()
        if (refreshToken != null) {
            // A failed server-side logout still clears the local session below
            try {
                RetrofitClient.userAuthApi.logout(UserAuthLogoutRequest(refreshToken))
            } catch (_: Exception) {}
        }
        userAuthManager.logout()
    } catch (_: Exception) {
        userAuthManager.logout()
    } finally {
        // NonCancellable lets the flag reset even after the caller is cancelled, so the UI is not
        // left stuck logging out.
        withContext(NonCancellable + Dispatchers.Main) { isLoggingOut.value = false }
    }
}
