/*
 * Maps each Preferences snapshot to its refresh token for a downstream collector.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshTokenMapCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key emits null rather than being skipped.
        collector.emit(value[AuthManager.REFRESH_TOKEN_KEY])
    }

}
