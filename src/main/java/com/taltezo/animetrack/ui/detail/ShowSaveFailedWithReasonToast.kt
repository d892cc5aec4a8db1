/*
 * Shows a short toast that formats the exception message into the save-failed-with-reason string.
 */
package com.taltezo.animetrack.ui.detail

import android.content.Context
import android.widget.Toast

import com.taltezo.animetrack.R

internal suspend fun showSaveFailedWithReasonToast(context: Context, e: Exception) {
    // If the exception message is null, an empty argument is passed to the format in its place.
    Toast.makeText(
        context,
        context.getString(
            R.string.detail_save_failed_with_reason_format,
            e.message ?: ""
        ),
        Toast.LENGTH_SHORT
    ).show()
}
