/*
 * Edit block that stores the given path under the custom avatar key, replacing any earlier value.
 */
package com.taltezo.animetrack.data.auth

internal class SaveCustomAvatarUriEdit(private val savedPath: String) : suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: androidx.datastore.preferences.core.MutablePreferences) {
        preferences[AuthManager.CUSTOM_AVATAR_URI_KEY] = savedPath
    }
}
