/*
 * Shows a short toast with the cover-load-failed string, resolved through the given context.
 */
package com.taltezo.animetrack.ui.detail

import android.content.Context
import android.widget.Toast

import com.taltezo.animetrack.R

internal suspend fun showLoadCoverFailedToast(context: Context) {
    Toast.makeText(context, context.getString(R.string.detail_load_cover_failed), Toast.LENGTH_SHORT).show()
}
