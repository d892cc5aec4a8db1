/*
 * Clears the shared uploading flag and leaves any avatar error unchanged.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableState

internal inline fun stopUploading(isUploadingAvatar: MutableState<Boolean>) {
    isUploadingAvatar.value = false
}
