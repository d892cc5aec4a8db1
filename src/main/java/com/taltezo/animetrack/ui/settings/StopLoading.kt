/*
 * Sets the shared loading flag to false for readers of this Compose state.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableState

suspend fun stopLoading(isLoading: MutableState<Boolean>) {
    isLoading.value = false
}
