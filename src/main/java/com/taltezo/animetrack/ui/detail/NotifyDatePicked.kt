/*
 * Forwards the picker's selected date, in milliseconds, to the callback and skips the call when no
 * date is selected.
 */
package com.taltezo.animetrack.ui.detail

import androidx.compose.material3.DatePickerState

internal suspend fun notifyDatePicked(
    datePickerState: DatePickerState,
    onFinishDateChange: (Long) -> Unit,
) {
    datePickerState.selectedDateMillis
        ?.also { onFinishDateChange(it) }
}
