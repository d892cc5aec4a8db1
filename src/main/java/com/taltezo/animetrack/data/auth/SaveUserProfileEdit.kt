/*
 * Edit block that writes only the profile fields that are given.
 */
package com.taltezo.animetrack.data.auth

internal class SaveUserProfileEdit(private val avatar: String?, private val nickname: String?, private val bangumiId: Int?, private val username: String?) : suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: androidx.datastore.preferences.core.MutablePreferences) {
        // A null argument leaves its stored value unchanged instead of removing it. For example, a
        // nickname-only update keeps the old avatar, Bangumi id and username.
        if (avatar != null) preferences[AuthManager.USER_AVATAR_KEY] = avatar
        if (nickname != null) preferences[AuthManager.USER_NICKNAME_KEY] = nickname
        if (bangumiId != null) preferences[AuthManager.USER_BANGUMI_ID_KEY] = bangumiId
        if (username != null) preferences[AuthManager.USER_USERNAME_KEY] = username
    }
}
