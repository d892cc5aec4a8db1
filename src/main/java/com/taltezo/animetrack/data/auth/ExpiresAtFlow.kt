/*
 * Exposes the expiry time from each Preferences snapshot as a cold flow of Long values.
 */
package com.taltezo.animetrack.data.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExpiresAtFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(ExpiresAtMapCollector(collector))
    }

}
