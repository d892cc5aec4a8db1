/*
 * Sets the avatar error to a localized network-failure message and leaves the uploading flag as it
 * is.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.taltezo.animetrack.R

internal inline fun networkUploadFailed(context: Context, avatarError: MutableState<String?>) {
    avatarError.value = context.getString(R.string.user_login_network_upload_failed)
}
