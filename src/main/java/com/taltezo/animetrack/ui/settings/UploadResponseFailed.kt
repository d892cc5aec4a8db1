/*
 * Shows why an avatar upload response failed, using the server's message when it has one.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.UploadAvatarResponse

internal inline fun uploadResponseFailed(response: UploadAvatarResponse, context: Context, avatarError: MutableState<String?>) {
    // A null message falls back to the generic localized upload-failed string.
    val errorMessage = response.message ?: context.getString(R.string.user_login_upload_failed)
    avatarError.value = errorMessage
}
