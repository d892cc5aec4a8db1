/*
 * Shows either a login form or the signed-in profile, depending on the login flow of
 * UserAuthManager. Screen state is kept as MutableState objects rather than delegated properties.
 * The objects are handed to the login, avatar upload, logout and password-change helpers, which
 * run on Dispatchers.IO and write the results back into them. A LaunchedEffect on the login state
 * clears the login spinner or the logout flag when that state changes. AccountTextField and
 * ErrorText are shared with the register screen, and ErrorText uses an empty string to mean "no
 * error".
 */
package com.taltezo.animetrack.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.ui.detail.CoverImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.taltezo.animetrack.ui.settings.ComposableSingletonsUserLoginScreen as L

/** The app's own account: log in, or show the profile with avatar upload, password change and log out. */
@Composable
fun UserLoginScreen(onBack: () -> Unit, onNavigateToRegister: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val userAuthManager = remember { UserAuthManager(context) }
    val isLoggedIn by userAuthManager.isLoggedIn.collectAsState(false)
    // These are MutableState objects, not `by` delegates, because the helpers below take the state
    // objects themselves and set them from background coroutines.
    val inputUsername = remember { mutableStateOf("") }
    val inputPassword = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val isLoggingOut = remember { mutableStateOf(false) }
    val avatarError = remember { mutableStateOf<String?>(null) }
    val isUploadingAvatar = remember { mutableStateOf(false) }
    val showChangePasswordDialog = remember { mutableStateOf(false) }
    // GetContent gives null when the user backs out of the picker. In that case nothing changes
    // and no upload starts.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The upload flag is set before the coroutine starts, so the avatar button is disabled
            // at once and a second pick cannot begin while the first is running.
            isUploadingAvatar.value = true
            avatarError.value = null
            scope.launch(Dispatchers.IO) { uploadUserAvatar(context, uri, userAuthManager, avatarError, isUploadingAvatar) }
        }
    }
    // Logging in clears the login spinner, and logging out clears the logout flag. The flags
    // follow the stored login state, not only the request's own result.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) stopLoading(isLoading) else resetLoggingOutState(isLoggingOut)
    }

    AccountScreenScaffold(L.titleText, L.backIcon, onBack) {
        if (!isLoggedIn) {
            AccountTextField(inputUsername, L.usernameLabel)
            AccountTextField(inputPassword, L.passwordLabel, password = true)
            ErrorText(errorMessage.value)
            // The button needs a username that is not blank and any non-empty password. For
            // example, "   " as the username keeps it disabled, while a password of spaces is
            // allowed.
            Button(
                onClick = {
                    isLoading.value = true
                    errorMessage.value = ""
                    scope.launch(Dispatchers.IO) {
                        runUserLoginRequest(userAuthManager, context, inputUsername, inputPassword, errorMessage, isLoading)
                    }
                },
                enabled = !isLoading.value && inputUsername.value.isNotBlank() && inputPassword.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.user_login_login)) }
            TextButton(onClick = onNavigateToRegister, content = L.registerText)
        } else {
            // These profile flows are collected only in the logged-in branch. Each starts as null,
            // so the fallback strings below show until a value arrives.
            val username by userAuthManager.username.collectAsState(null)
            val email by userAuthManager.email.collectAsState(null)
            val createdAt by userAuthManager.createdAt.collectAsState(null)
            val avatar by userAuthManager.avatar.collectAsState(null)
            IconButton(onClick = { pickAvatar.launch("image/*") }, enabled = !isUploadingAvatar.value, modifier = Modifier.size(72.dp)) {
                // The stored avatar is drawn as a 72 dp circle. With no avatar, the outline-tinted
                // account icon takes its place at the same size.
                avatar?.let { CoverImage(it, stringResource(R.string.user_login_avatar), Modifier.size(72.dp).clip(CircleShape)) } ?: Icon(
                    Icons.Rounded.AccountCircle,
                    contentDescription = stringResource(R.string.user_login_avatar),
                    tint = MaterialTheme.colorScheme.outline,
                    modifier = Modifier.size(72.dp),
                )
            }
            // A null avatar error becomes "", which ErrorText renders as nothing.
            ErrorText(avatarError.value.orEmpty())
            Text(username ?: stringResource(R.string.user_login_user_default), style = MaterialTheme.typography.titleLarge)
            Text(email ?: stringResource(R.string.user_login_email_not_set))
            // The registration time row is composed only once a value is known.
            createdAt?.let { Text(stringResource(R.string.user_login_register_time) + " " + it) }
            OutlinedButton(onClick = { showChangePasswordDialog.value = true }, content = L.changePwText)
            Button(
                onClick = {
                    isLoggingOut.value = true
                    scope.launch(Dispatchers.IO) { logoutUser(userAuthManager, isLoggingOut) }
                },
                enabled = !isLoggingOut.value,
            ) { Text(stringResource(R.string.user_login_logout)) }
        }
    }
    // The dialog keeps its own remembered fields, so closing it throws them away and each opening
    // starts with empty inputs.
    if (showChangePasswordDialog.value) ChangePasswordDialog(showChangePasswordDialog)
}

/**
 * Collects the old, new and confirmed passwords and validates them locally. Only then does it pass
 * them to submitPasswordChange, along with the flag that closes the dialog.
 */
@Composable
private fun ChangePasswordDialog(showChangePasswordDialog: MutableState<Boolean>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val changePasswordError = remember { mutableStateOf("") }
    val isChangingPassword = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { showChangePasswordDialog.value = false },
        title = L.changePwTitle,
        text = {
            Column {
                AccountTextField(oldPassword, L.oldPwLabel, password = true)
                AccountTextField(newPassword, L.newPwLabel, password = true, supportingText = L.pwMinHint)
                AccountTextField(confirmPassword, L.confirmPwLabel, password = true)
                ErrorText(changePasswordError.value)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isChangingPassword.value,
                onClick = {
                    val problem = when {
                        // The checks run in order and only the first failure is shown. For
                        // example, an empty old password together with a 3-character new one shows
                        // only the "enter old password" message.
                        oldPassword.value.isEmpty() -> R.string.user_login_enter_old_password
                        // The limit is 6 characters or more: "abcde" fails and "abcdef" passes.
                        // Nothing here sets an upper limit.
                        newPassword.value.length < 6 -> R.string.user_login_password_too_short
                        newPassword.value != confirmPassword.value -> R.string.user_login_password_mismatch
                        newPassword.value == oldPassword.value -> R.string.user_login_password_same_as_old
                        else -> null
                    }
                    changePasswordError.value = problem?.let { context.getString(it) }.orEmpty()
                    if (problem == null) {
                        // The confirm button is disabled from here until the helper clears this
                        // flag, which blocks duplicate submissions.
                        isChangingPassword.value = true
                        scope.launch(Dispatchers.IO) {
                            submitPasswordChange(oldPassword, newPassword, isChangingPassword, showChangePasswordDialog, context, changePasswordError)
                        }
                    }
                },
            ) { Text(stringResource(R.string.user_login_confirm_change)) }
        },
        dismissButton = { TextButton(onClick = { showChangePasswordDialog.value = false }, content = L.cancelText) },
    )
}

@Composable
internal fun AccountTextField(
    value: MutableState<String>,
    label: @Composable () -> Unit,
    password: Boolean = false,
    supportingText: (@Composable () -> Unit)? = null,
) {
    // Every keystroke is written straight into the caller's MutableState, so the caller reads the
    // current text with no callback of its own. Password fields are shown masked.
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = label,
        singleLine = true,
        supportingText = supportingText,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
internal fun ErrorText(message: String) {
    // "" means no error and takes no space in the layout.
    if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
}
