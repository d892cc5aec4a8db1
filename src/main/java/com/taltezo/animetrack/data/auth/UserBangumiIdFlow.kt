/*
 * Turns each upstream Preferences snapshot into the stored Bangumi user id, emitting null while
 * that key is absent.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

class UserBangumiIdFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[AuthManager.USER_BANGUMI_ID_KEY])
        }
    }
}
