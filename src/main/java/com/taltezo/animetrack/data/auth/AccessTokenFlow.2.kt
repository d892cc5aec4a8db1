package com.taltezo.animetrack.data.auth

/**
 * Re-emits per upstream snapshot, even if the token is unchanged.
 */
internal class AccessTokenFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect(AccessTokenCollector(collector))
    }
}
