/*
 * Performs a username and password login and, on success, stores the session before running
 * optional follow-up steps. A response without success, either token or the user is reported as a
 * login failure on the main thread. The saved login is then overwritten with profile data when
 * that call succeeds, after which push registration and subscription sync run, each swallowing its
 * own failure. Any other exception becomes a network error, and the finally block clears the
 * loading flag at the end.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UserAuthLoginRequest
import com.taltezo.animetrack.data.triggerSyncSubscriptionsFromServer
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.push.PushRegistrationHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun runUserLoginRequest(
    userAuthManager: UserAuthManager,
    context: Context,
    inputUsername: MutableState<String>,
    inputPassword: MutableState<String>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        // Only the username is trimmed; the password is sent exactly as typed.
        val request = UserAuthLoginRequest(
            username = inputUsername.value.trim(), password = inputPassword.value
        )
        val response = RetrofitClient.userAuthApi.login(request)
        // One missing field is enough to reject the response, and these null checks let the values
        // below be used as non-null.
        if (!response.success || response.accessToken == null || response.refreshToken == null || response.user == null) {
            withContext(Dispatchers.Main) { showLoginFailure(response, context, errorMessage) }
            return
        }
        val access = response.accessToken
        val refresh = response.refreshToken
        val user = response.user
        userAuthManager.saveLogin(
            accessToken = access,
            refreshToken = refresh,
            userId = user.id,
            username = user.username,
            email = user.email,
            createdAt = user.createdAt,
            avatar = user.avatar
        )
        try {
            val profileResponse = RetrofitClient.userAuthApi.getProfile("Bearer $access")
            val profileUser = profileResponse.user
            if (profileResponse.success && profileUser != null) {
                userAuthManager.saveLogin(
                    accessToken = access,
                    refreshToken = refresh,
                    userId = profileUser.id,
                    username = profileUser.username,
                    email = profileUser.email,
                    createdAt = profileUser.createdAt,
                    avatar = profileUser.avatar
                )
            }
        } catch (e: Exception) {
            // profile refresh is optional; the login data is already saved
        }
        try {
            PushRegistrationHelper.reportRegistrationIdIfNeeded(context)
        } catch (e: Exception) {
            // non-fatal
        }
        try {
            AppContainer.animeRepository.triggerSyncSubscriptionsFromServer()
        } catch (e: Exception) {
            Log.w("UserLogin", "Trigger sync subscriptions failed (non-fatal)", e)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { showNetworkError(context, errorMessage) }
    } finally {
        // NonCancellable lets this run even after cancellation, and the finally also covers the
        // early return on a rejected response.
        withContext(NonCancellable + Dispatchers.Main) { isLoading.value = false }
    }
}
