/*
 * Exposes the login flag as a flow: each collect subscribes to the preferences flow through a
 * LoggedInCollector.
 */
package com.taltezo.animetrack.data.auth

internal class LoggedInFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(LoggedInCollector(collector))
    }
}
