/*
 * Stores the app account's session in a DataStore named user_auth: the access and refresh tokens,
 * the user id and the profile fields. saveLogin replaces everything at once, the flows expose
 * single fields, and logout clears the whole store. The token read and the refresh use runBlocking
 * so code outside coroutines can call them, and a refresh that is refused ends the session.
 */
package com.taltezo.animetrack.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UserAuthRefreshRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * This is the single DataStore named user_auth, reached through the application context.
 */
private val Context.userAuthDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_auth")

/** The app's own account: its tokens and profile, kept in DataStore. */
class UserAuthManager(context: Context) {
    private val dataStore = context.applicationContext.userAuthDataStore

    // The user counts as logged in exactly when an access token is stored, whatever else is
    // present.
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { it[ACCESS_TOKEN_KEY] != null }
    val username: Flow<String?> = dataStore.data.map { it[USERNAME_KEY] }
    val email: Flow<String?> = dataStore.data.map { it[EMAIL_KEY] }
    val createdAt: Flow<String?> = dataStore.data.map { it[CREATED_AT_KEY] }
    val avatar: Flow<String?> = dataStore.data.map { it[AVATAR_KEY] }

    suspend fun saveLogin(
        accessToken: String,
        refreshToken: String,
        userId: Int,
        username: String,
        email: String?,
        createdAt: String?,
        avatar: String?,
    ) {
        dataStore.edit {
            // Clearing first drops the fields of an earlier account, so a null email, creation
            // date or avatar leaves no old value behind.
            it.clear()
            it[ACCESS_TOKEN_KEY] = accessToken
            it[REFRESH_TOKEN_KEY] = refreshToken
            it[USER_ID_KEY] = userId
            it[USERNAME_KEY] = username
            if (email != null) it[EMAIL_KEY] = email
            if (createdAt != null) it[CREATED_AT_KEY] = createdAt
            if (avatar != null) it[AVATAR_KEY] = avatar
        }
    }

    /** The access token, read on the caller's thread: RetrofitClient's requests carry it. */
    fun accessTokenBlocking(): String? = runBlocking { dataStore.data.first()[ACCESS_TOKEN_KEY] }

    suspend fun getCachedRefreshToken(): String? = dataStore.data.first()[REFRESH_TOKEN_KEY]

    /** A new access token for the refresh token, saved; logs out when that is refused. */
    fun refreshBlocking(): String? = runBlocking {
        // With no stored refresh token, it returns null without sending a request.
        val refreshToken = getCachedRefreshToken() ?: return@runBlocking null
        // A response with success false counts as refused, as does a missing token. A request that
        // fails outright throws out of runBlocking instead.
        val token = RetrofitClient.userAuthApi.refresh(UserAuthRefreshRequest(refreshToken)).takeIf { it.success }?.accessToken
        // On refusal the whole store is cleared, so isLoggedIn turns false and later requests
        // carry no token.
        if (token == null) logout() else dataStore.edit { it[ACCESS_TOKEN_KEY] = token }
        token
    }

    suspend fun updateAvatar(avatar: String) {
        dataStore.edit { it[AVATAR_KEY] = avatar }
    }

    suspend fun logout() {
        dataStore.edit { it.clear() }
    }

    companion object {
        private val ACCESS_TOKEN_KEY = stringPreferencesKey("access_token")
        private val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
        private val USER_ID_KEY = intPreferencesKey("user_id")
        private val USERNAME_KEY = stringPreferencesKey("username")
        private val EMAIL_KEY = stringPreferencesKey("email")
        private val CREATED_AT_KEY = stringPreferencesKey("created_at")
        private val AVATAR_KEY = stringPreferencesKey("avatar")
    }
}
