/*
 * Imports a picked font by copying it on the IO dispatcher, then saving the copy's path and
 * switching the font family to CUSTOM, with a toast for success or failure.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.FontFamilyType
import com.taltezo.animetrack.data.SettingsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importFont(repository: SettingsRepository, context: Context, uri: Uri) {
    val filePath = withContext(Dispatchers.IO) {
        copyFontFile(context, uri)
    }
    // Null means the copy or the provider stream failed, so both stored font settings stay
    // unchanged.
    if (filePath == null) {
        Toast.makeText(context, context.getString(R.string.font_import_failed), Toast.LENGTH_SHORT).show()
        return
    }
    repository.setCustomFontPath(filePath)
    repository.setFontFamily(FontFamilyType.CUSTOM)
    Toast.makeText(context, context.getString(R.string.font_import_success), Toast.LENGTH_SHORT).show()
}
