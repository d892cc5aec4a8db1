package com.taltezo.animetrack.ui.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

// When editing starts, seed the field with the current value, put the cursor at the end and focus it.
internal suspend fun progressCardStartEditing(
    currentDisplayValue: Int,
    focusRequester: FocusRequester,
    isEditingState: MutableState<Boolean>,
    editValueState: MutableState<TextFieldValue>,
) {
    // Does nothing outside edit mode, so the field keeps whatever it last held.
    if (isEditingState.value) {
        val initialText = currentDisplayValue.toString()
        editValueState.apply {
            // The cursor goes after the last character, e.g. 12 gives TextRange(2).
            value = TextFieldValue(
                text = initialText,
                selection = TextRange(initialText.length),
            )
        }
        // Focus is requested only after the field is seeded.
        focusRequester.requestFocus()
    }
}
