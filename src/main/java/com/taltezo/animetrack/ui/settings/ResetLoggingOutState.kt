/*
 * Clears the logging-out flag by setting the shared Compose state back to false.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableState

internal fun resetLoggingOutState(isLoggingOut: MutableState<Boolean>) {
    isLoggingOut.value = false
}
