/*
 * Sets the shared error state to the localized network-error string, replacing any earlier
 * message.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.R

suspend fun showNetworkError(context: Context, errorMessage: MutableState<String>) {
    errorMessage.value = context.getString(R.string.user_login_network_error)
}
