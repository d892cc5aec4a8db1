/*
 * Drops only the custom avatar URI key, leaving other login data intact.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun removeCustomAvatarUri(preferences: MutablePreferences) {
    preferences.remove(AuthManager.CUSTOM_AVATAR_URI_KEY)
}
