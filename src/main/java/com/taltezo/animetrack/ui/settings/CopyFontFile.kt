package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import java.io.File
import java.io.FileOutputStream

// Copies the picked font into the app's "fonts" directory, removing other stored .ttf files.
// Returns the absolute path of the copy, or null on failure.
fun copyFontFile(context: Context, uri: Uri): String? = runCatching {
    val fontsDir = File(context.filesDir, "fonts")
    if (!fontsDir.exists()) {
        fontsDir.mkdirs()
    }
    // A failed name lookup falls back to the default name instead of aborting the copy.
    val displayName = runCatching {
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        cursor?.use { c ->
            val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0 && c.moveToFirst()) c.getString(nameIndex) else null
        }
    }.getOrNull()
    val targetName = displayName?.takeIf { it.isNotBlank() } ?: "custom_font.ttf"
    // Keep only the last path segment so the provider's name cannot point outside the fonts directory.
    val targetFile = File(fontsDir, File(targetName).name)
    val input = context.contentResolver.openInputStream(uri) ?: return@runCatching null
    input.use { stream ->
        FileOutputStream(targetFile).use { output ->
            stream.copyTo(output)
        }
    }
    // Runs after the copy, so a failed copy keeps the stored fonts. The target itself is kept and
    // overwritten, and non-.ttf files survive.
    fontsDir.listFiles()?.forEach { file ->
        if (file.isFile && file.name.endsWith(".ttf", ignoreCase = true) && file.absolutePath != targetFile.absolutePath) {
            file.delete()
        }
    }
    targetFile.absolutePath
}.getOrNull()
