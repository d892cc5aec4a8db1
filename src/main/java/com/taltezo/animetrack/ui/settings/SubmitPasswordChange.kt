/*
 * Submits a password change through the auth API and maps the result onto Compose state on the
 * main thread: success clears the busy flag and closes the dialog, a rejected change shows the
 * server message or a fallback string, and other exceptions show a network error.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.ChangePasswordRequest
import com.taltezo.animetrack.data.network.RetrofitClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitPasswordChange(
    oldPassword: androidx.compose.runtime.MutableState<String>,
    newPassword: androidx.compose.runtime.MutableState<String>,
    isChangingPassword: androidx.compose.runtime.MutableState<Boolean>,
    showChangePasswordDialog: androidx.compose.runtime.MutableState<Boolean>,
    context: Context,
    changePasswordError: androidx.compose.runtime.MutableState<String>
) {
    try {
        val response = RetrofitClient.userAuthApi.changePassword(
            ChangePasswordRequest(oldPassword.value, newPassword.value)
        )
        if (response.success) {
            withContext(Dispatchers.Main) {
                isChangingPassword.value = false
                showChangePasswordDialog.value = false
            }
        } else {
            // Failure paths keep the dialog open so the error text stays visible.
            withContext(Dispatchers.Main) {
                changePasswordError.value = response.message ?: context.getString(R.string.user_login_change_failed)
                isChangingPassword.value = false
            }
        }
    } catch (e: CancellationException) {
        // Let coroutine cancellation propagate instead of reporting it as a network error
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            changePasswordError.value = context.getString(R.string.user_login_network_error)
            isChangingPassword.value = false
        }
    }
}
