package com.taltezo.animetrack.data.auth

internal class AccessTokenCollector(private val collector: kotlinx.coroutines.flow.FlowCollector<String?>) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // Emits null when no token is stored; collectors must handle that.
        collector.emit(value[AuthManager.ACCESS_TOKEN_KEY])
    }
}
