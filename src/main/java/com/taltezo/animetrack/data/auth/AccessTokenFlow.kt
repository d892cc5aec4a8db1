/*
 * Exposes the access token from each Preferences snapshot as a cold flow of nullable strings.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AccessTokenFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collection wraps its own mapper around the collector.
        upstream.collect(AccessTokenMapCollector(collector))
    }

}
