/*
 * Registers a new account. Input is checked locally first, then the account server is called from
 * the screen's coroutine scope. Field state and the error message are MutableState objects shared
 * with AccountTextField and ErrorText. On success a toast is shown and the screen goes back; on
 * failure the server's message, or a generic one, is shown in place.
 */
package com.taltezo.animetrack.ui.settings

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UserAuthRegisterRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Creates an account on the app's account server, then goes back to log in. */
@Composable
fun UserRegisterScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val username = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // The title is built as a composable lambda so the string resource is read inside composition.
    val title: @Composable () -> Unit = { Text(stringResource(R.string.user_register_title)) }
    AccountScreenScaffold(title, { PlatformBackIcon() }, onBack) {
        // The trailing lambda here is the supportingText slot, which shows the username rules
        // under the field.
        AccountTextField(username, { Text(stringResource(R.string.user_register_username)) }) { Text(stringResource(R.string.user_register_username_hint)) }
        AccountTextField(email, { Text(stringResource(R.string.user_register_email_optional)) })
        AccountTextField(password, { Text(stringResource(R.string.user_register_password)) }, password = true) {
            Text(stringResource(R.string.user_register_password_hint))
        }
        AccountTextField(confirmPassword, { Text(stringResource(R.string.user_register_confirm_password)) }, password = true)
        ErrorText(errorMessage.value)
        Button(
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                val problem = when {
                    // The username is trimmed before its length is checked, and 3 to 20 characters
                    // are allowed. For example, " ab " trims to "ab" (2) and fails, while "abc"
                    // passes.
                    username.value.trim().length !in 3..20 -> R.string.user_register_username_length_error
                    // The password is not trimmed and must be 6 to 64 characters. Spaces count
                    // toward the length.
                    password.value.length !in 6..64 -> R.string.user_register_password_length_error
                    password.value != confirmPassword.value -> R.string.user_register_password_mismatch
                    else -> null
                }
                errorMessage.value = problem?.let { context.getString(it) }.orEmpty()
                if (problem != null) return@Button
                isLoading.value = true
                scope.launch {
                    try {
                        // The request is sent with the trimmed username. A blank email is sent as
                        // null, so the server does not receive an empty email string.
                        val response = RetrofitClient.userAuthApi.register(
                            UserAuthRegisterRequest(username.value.trim(), password.value, email.value.trim().ifEmpty { null })
                        )
                        if (response.success) {
                            // The toast and the navigation are done on the main thread.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(context, R.string.user_register_success, Toast.LENGTH_SHORT).show()
                                onBack()
                            }
                        } else {
                            // If the server returns a message, it is shown as it stands; otherwise
                            // the generic failure string is used.
                            errorMessage.value = response.message ?: context.getString(R.string.user_register_failed)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        errorMessage.value = context.getString(R.string.user_register_network_error)
                    }
                    // The loading flag is reset after both the success and the failure outcomes.
                    // On success, onBack has already been called.
                    isLoading.value = false
                }
            },
        ) { Text(stringResource(R.string.user_register_button)) }
        TextButton(onClick = onBack) { Text(stringResource(R.string.user_register_has_account_login)) }
    }
}
