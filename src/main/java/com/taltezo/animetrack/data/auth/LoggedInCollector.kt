/*
 * Turns each preferences snapshot into a login flag and passes it to a downstream collector.
 */
package com.taltezo.animetrack.data.auth

internal class LoggedInCollector(private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // An absent flag means false, so downstream never sees null.
        collector.emit(value[AuthManager.IS_LOGGED_IN_KEY] ?: false)
    }
}
