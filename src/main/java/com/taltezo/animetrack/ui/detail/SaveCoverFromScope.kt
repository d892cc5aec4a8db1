/*
 * A suspending wrapper that passes context and coverUrl unchanged to saveCoverToGallery.
 */
package com.taltezo.animetrack.ui.detail

import android.content.Context

internal suspend fun saveCoverFromScope(
    context: Context,
    coverUrl: String,
) {
    saveCoverToGallery(context, coverUrl)
}
