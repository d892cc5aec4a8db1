/*
 * Removes the file at the given path; null when already absent.
 */
package com.taltezo.animetrack.data.auth

import java.io.File

internal fun deleteOldAvatarFile(oldPath: String): Boolean? {
    val file = File(oldPath)
    return if (file.exists()) file.delete() else null
}
