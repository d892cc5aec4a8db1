/*
 * Reports that the chosen avatar image could not be read by storing a localized error and clearing
 * the uploading flag.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.taltezo.animetrack.R

internal inline fun readImageFailed(context: Context, avatarError: MutableState<String?>, isUploadingAvatar: MutableState<Boolean>) {
    avatarError.value = context.getString(R.string.user_login_read_image_failed)
    isUploadingAvatar.value = false
}
