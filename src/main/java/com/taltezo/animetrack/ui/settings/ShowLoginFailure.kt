/*
 * Writes a login failure message into Compose state that the caller's UI reads.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.UserAuthLoginResponse

suspend fun showLoginFailure(
    response: UserAuthLoginResponse,
    context: Context,
    errorMessage: MutableState<String>,
) {
    // A null server message falls back to the localized failed-login string.
    val message = response.message ?: context.getString(R.string.user_login_login_failed)
    errorMessage.value = message
}
