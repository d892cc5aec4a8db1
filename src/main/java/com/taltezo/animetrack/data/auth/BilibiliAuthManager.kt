/*
 * Stores a Bilibili session (user id mid and the SESSDATA cookie) and an auto-sync flag in its own
 * "bilibili_auth" DataStore, separate from the Bangumi store. The logged-in flag depends only on
 * SESSDATA, while getSession requires both values.
 */
package com.taltezo.animetrack.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// DataStore 必须在单个文件顶层以扩展属性委托声明为单例
private val Context.bilibiliAuthDataStore: DataStore<Preferences> by preferencesDataStore(name = "bilibili_auth")

/** The Bilibili session (its cookie and user id) and the auto-sync switch. */
class BilibiliAuthManager(context: Context) {
    private val dataStore = context.applicationContext.bilibiliAuthDataStore

    // A stored mid without SESSDATA does not count as logged in.
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { it[SESSDATA_KEY] != null }
    // An unset flag reads as false.
    val autoSync: Flow<Boolean> = dataStore.data.map { it[AUTO_SYNC_KEY] ?: false }

    suspend fun saveLogin(mid: Long, sessData: String) {
        // Both keys are written in one edit, so no reader sees one without the other from this
        // call.
        dataStore.edit {
            it[MID_KEY] = mid
            it[SESSDATA_KEY] = sessData
        }
    }

    /** The user id and SESSDATA cookie, or null when not logged in. */
    suspend fun getSession(): Pair<Long, String>? {
        val prefs = dataStore.data.first()
        val mid = prefs[MID_KEY] ?: return null
        // If either value is missing the result is null, never a partial pair.
        return mid to (prefs[SESSDATA_KEY] ?: return null)
    }

    suspend fun setBilibiliAutoSync(enabled: Boolean) {
        dataStore.edit { it[AUTO_SYNC_KEY] = enabled }
    }

    suspend fun logout() {
        dataStore.edit {
            // AUTO_SYNC_KEY is left alone, so the sync setting survives logout.
            it.remove(MID_KEY)
            it.remove(SESSDATA_KEY)
        }
    }

    companion object {
        private val MID_KEY = longPreferencesKey("mid")
        private val SESSDATA_KEY = stringPreferencesKey("sessdata")
        private val AUTO_SYNC_KEY = booleanPreferencesKey("auto_sync")
    }
}
