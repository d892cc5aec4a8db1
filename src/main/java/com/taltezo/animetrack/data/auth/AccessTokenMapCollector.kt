package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to its access token.
 */
internal class AccessTokenMapCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key emits null instead of skipping, so removal reaches collectors.
        // Emits null when no token is stored; collectors must handle that.
        collector.emit(value[AuthManager.ACCESS_TOKEN_KEY])
    }

}
