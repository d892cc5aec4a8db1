/*
 * Edit block that writes both tokens and an optional expiry, then sets the login flag.
 */
package com.taltezo.animetrack.data.auth

internal class SaveTokensEdit(private val access: String, private val refresh: String, private val expiresAt: Long) : suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: androidx.datastore.preferences.core.MutablePreferences) {
        preferences[AuthManager.ACCESS_TOKEN_KEY] = access
        preferences[AuthManager.REFRESH_TOKEN_KEY] = refresh
        // A zero or negative expiry is skipped, which leaves any earlier stored expiry in place.
        if (expiresAt > 0) {
            preferences[AuthManager.EXPIRES_AT_KEY] = expiresAt
        }
        preferences[AuthManager.IS_LOGGED_IN_KEY] = true
    }
}
