package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores a new access token, its expiry time when positive, and the refresh token
 * when one is given and not blank.
 */
internal fun MutablePreferences.updateAccessTokenPreferences(
    newToken: String,
    expiresAt: Long,
    newRefreshToken: String?,
) {
    this[AuthManager.ACCESS_TOKEN_KEY] = newToken
    // An expiry of zero or less keeps the previously stored value.
    if (expiresAt > 0) this[AuthManager.EXPIRES_AT_KEY] = expiresAt
    // A null or blank refresh token keeps the old one.
    if (!newRefreshToken.isNullOrBlank()) {
        this[AuthManager.REFRESH_TOKEN_KEY] = newRefreshToken
    }
}
