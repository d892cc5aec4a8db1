/*
 * Asks the given requester to move focus to its attached component.
 */
package com.taltezo.animetrack.ui.detail

import androidx.compose.ui.focus.FocusRequester

internal fun requestHeaderFocus(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
