/*
 * Exposes the nickname as a flow: each collect subscribes to the preferences flow through a
 * NicknameCollector.
 */
package com.taltezo.animetrack.data.auth

internal class NicknameFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect(NicknameCollector(collector))
    }
}
