/*
 * Exposes the avatar as a flow by wrapping each collection of the preferences flow in an
 * AvatarCollector.
 */
package com.taltezo.animetrack.data.auth

internal class AvatarFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect(AvatarCollector(collector))
    }
}
