/*
 * Maps each Preferences snapshot to its stored expiry time for a downstream collector.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ExpiresAtMapCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key emits 0.
        collector.emit(value[AuthManager.EXPIRES_AT_KEY] ?: 0L)
    }

}
