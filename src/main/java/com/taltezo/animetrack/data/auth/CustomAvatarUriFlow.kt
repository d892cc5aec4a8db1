/*
 * Emits the stored custom avatar path from each upstream Preferences snapshot, or null when none
 * is saved, in the same order as upstream.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

class CustomAvatarUriFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[AuthManager.CUSTOM_AVATAR_URI_KEY])
        }
    }
}
