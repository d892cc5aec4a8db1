/*
 * Saves the developer mode flag; turning it off also shows a short toast and then calls onBack.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.widget.Toast

import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository

suspend fun applyDeveloperMode(
    repository: SettingsRepository,
    enabled: Boolean,
    context: Context,
    onBack: () -> Unit
) {
    // Runs before the toast and onBack, whichever value is passed.
    repository.setDeveloperMode(enabled)
    if (!enabled) {
        Toast.makeText(
            context,
            context.getString(R.string.developer_mode_disabled),
            Toast.LENGTH_SHORT
        ).show()
        onBack()
    }
}
