/*
 * Reports an oversized avatar image by setting a localized error in the shared state and clearing
 * the uploading flag.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.taltezo.animetrack.R

internal inline fun imageTooLarge(context: Context, avatarError: MutableState<String?>, isUploadingAvatar: MutableState<Boolean>) {
    avatarError.value = context.getString(R.string.user_login_image_too_large)
    isUploadingAvatar.value = false
}
