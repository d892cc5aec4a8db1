/*
 * Shows a short toast with the cover-saved-to-gallery string, resolved through the given context.
 */
package com.taltezo.animetrack.ui.detail

import android.content.Context
import android.widget.Toast

import com.taltezo.animetrack.R

internal suspend fun showCoverSavedToast(context: Context) {
    Toast.makeText(context, context.getString(R.string.detail_cover_saved_to_gallery), Toast.LENGTH_SHORT).show()
}
