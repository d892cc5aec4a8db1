/*
 * Resets stored login data within one preferences edit, removing tokens, expiry and profile keys
 * and marking the session logged out.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearLoginState(preferences: MutablePreferences) {
    preferences.remove(AuthManager.ACCESS_TOKEN_KEY)
    preferences.remove(AuthManager.REFRESH_TOKEN_KEY)
    preferences.remove(AuthManager.EXPIRES_AT_KEY)
    // Written as false rather than removed, so the flag stays explicitly present.
    preferences[AuthManager.IS_LOGGED_IN_KEY] = false
    preferences.remove(AuthManager.USER_AVATAR_KEY)
    preferences.remove(AuthManager.USER_NICKNAME_KEY)
    preferences.remove(AuthManager.USER_BANGUMI_ID_KEY)
    preferences.remove(AuthManager.USER_USERNAME_KEY)
    preferences.remove(AuthManager.CUSTOM_AVATAR_URI_KEY)
}
