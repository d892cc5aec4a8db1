/*
 * Keeps the Bangumi login (access and refresh tokens, expiry, profile fields, custom avatar path)
 * in the "auth" Preferences DataStore and exposes each value as a flow over that store's data.
 * Construction starts three coroutines that hand every value of the token and expiry flows to
 * collector objects given this manager. getValidAccessToken reads the token and expiry, refreshes
 * through the Bangumi API once the expiry has passed, and writes the result back through
 * updateAccessToken. saveCustomAvatar and removeCustomAvatar keep one copied image file in the
 * app's files directory, with its path stored under CUSTOM_AVATAR_URI_KEY.
 */
package com.taltezo.animetrack.data.auth

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.taltezo.animetrack.data.network.RetrofitClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

// DataStore 必须在单个文件顶层以扩展属性委托声明为单例
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")

/** The Bangumi login: its tokens, the user's profile and a custom avatar, kept in DataStore. */
class AuthManager(private val context: Context) {
    // Every flow and edit in this class goes through this one store, so a write here reaches all
    // the flows above.
    private val dataStore = context.authDataStore

    val accessTokenFlow: Flow<String?> = AccessTokenFlow(dataStore.data)
    val refreshTokenFlow: Flow<String?> = RefreshTokenFlow(dataStore.data)
    val expiresAtFlow: Flow<Long> = ExpiresAtFlow(dataStore.data)
    val isLoggedInFlow: Flow<Boolean> = LoggedInFlow(dataStore.data)
    val avatarFlow: Flow<String?> = AvatarFlow(dataStore.data)
    val nicknameFlow: Flow<String?> = NicknameFlow(dataStore.data)
    val userBangumiIdFlow: Flow<Int?> = UserBangumiIdFlow(dataStore.data)
    val usernameFlow: Flow<String?> = UsernameFlow(dataStore.data)
    val customAvatarUriFlow: Flow<String?> = CustomAvatarUriFlow(dataStore.data)

    // @Volatile makes a value written on one thread visible to reads on any other without a lock;
    // it starts as null.
    @Volatile
    var cachedAccessToken: String? = null

    @Volatile
    var cachedRefreshToken: String? = null

    @Volatile
    var cachedExpiresAt: Long = 0L

    init {
        // SupervisorJob keeps one failing collector from cancelling the other two.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope.launch { accessTokenFlow.collect(AccessTokenCollector(this@AuthManager)) }
        scope.launch { refreshTokenFlow.collect(RefreshTokenCollector(this@AuthManager)) }
        scope.launch { expiresAtFlow.collect(ExpiresAtCollector(this@AuthManager)) }
    }

    /** The stored access token, or null when there is none; refreshed when expired, logged out when that is refused. */
    suspend fun getValidAccessToken(): String? {
        // first() reads one current snapshot; with no stored token the method returns null without
        // any network call.
        val token = accessTokenFlow.first() ?: return null
        val expiresAt = expiresAtFlow.first()
        // An expiry of 0 or less counts as unknown, and the token is returned as it is. For
        // example, with expiresAt 1_000 a call at 999 returns the stored token, while a call at
        // 1_000 refreshes.
        if (expiresAt <= 0 || System.currentTimeMillis() < expiresAt) return token
        return try {
            val new = RetrofitClient.bangumiApi.refreshAccessToken("refresh_token", refreshTokenFlow.first().orEmpty())
            // expiresIn is treated as seconds and turned into an absolute time in milliseconds:
            // 3600 at now = 10_000 gives 3_610_000. A null or blank new refresh token leaves the
            // stored one in place.
            updateAccessToken(new.accessToken, System.currentTimeMillis() + new.expiresIn * 1000, new.refreshToken)
            new.accessToken
        } catch (e: Exception) {
            // Only an HTTP error response clears the login. Other failures, such as a lost
            // connection, return null and keep the stored tokens so a later call can try again.
            if (e is HttpException) logout()
            null
        }
    }

    /** [expiresAt] is in epoch milliseconds; 0 or less keeps the stored expiry. */
    suspend fun saveTokens(accessToken: String, refreshToken: String, expiresAt: Long) {
        dataStore.edit(SaveTokensEdit(accessToken, refreshToken, expiresAt))
    }

    suspend fun updateAccessToken(newToken: String, expiresAt: Long, newRefreshToken: String?) {
        // All three values are written in one edit, so readers see the old set or the new set,
        // never a mix.
        dataStore.edit { it.updateAccessTokenPreferences(newToken, expiresAt, newRefreshToken) }
    }

    suspend fun saveUserProfile(avatar: String?, nickname: String?, bangumiId: Int?, username: String?) {
        dataStore.edit(SaveUserProfileEdit(avatar, nickname, bangumiId, username))
    }

    suspend fun logout() {
        dataStore.edit { clearLoginState(it) }
    }

    /** Copies the picked image into the app's files and uses it as the avatar; the old copy goes. */
    suspend fun saveCustomAvatar(uri: Uri) {
        // The old path is read first so that its file can be deleted once the new copy has been
        // written.
        val old = customAvatarUriFlow.first()
        val saved = withContext(Dispatchers.IO) {
            // The timestamp gives each save a new path, so the stored value changes and deleting
            // the old file never removes the new one.
            val file = File(context.filesDir, "custom_avatar_${System.currentTimeMillis()}.jpg")
            // A null stream from the resolver throws here. In that case nothing is stored and the
            // old avatar file stays.
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            old?.let { deleteOldAvatarFile(it) }
            file.absolutePath
        }
        // The path is stored only after the copy has finished, so the preference never points at a
        // file that is still being written.
        dataStore.edit(SaveCustomAvatarUriEdit(saved))
    }

    suspend fun removeCustomAvatar() {
        // The file is deleted on the IO dispatcher before the key is removed.
        customAvatarUriFlow.first()?.let { withContext(Dispatchers.IO) { deleteCustomAvatarFile(it) } }
        dataStore.edit { removeCustomAvatarUri(it) }
    }

    // These keys are public so the flow classes and edit helpers in this package can read and
    // write the same entries.
    companion object {
        val ACCESS_TOKEN_KEY = stringPreferencesKey("access_token")
        val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
        val EXPIRES_AT_KEY = longPreferencesKey("expires_at")
        val IS_LOGGED_IN_KEY = booleanPreferencesKey("is_logged_in")
        val USER_AVATAR_KEY = stringPreferencesKey("user_avatar")
        val USER_NICKNAME_KEY = stringPreferencesKey("user_nickname")
        val USER_BANGUMI_ID_KEY = intPreferencesKey("user_bangumi_id")
        val USER_USERNAME_KEY = stringPreferencesKey("user_username")
        val CUSTOM_AVATAR_URI_KEY = stringPreferencesKey("custom_avatar_uri")
    }
}
