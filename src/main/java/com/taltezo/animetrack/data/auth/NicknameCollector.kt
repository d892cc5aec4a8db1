/*
 * Turns each preferences snapshot into the stored nickname and passes it to a downstream
 * collector.
 */
package com.taltezo.animetrack.data.auth

internal class NicknameCollector(private val collector: kotlinx.coroutines.flow.FlowCollector<String?>) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // A missing key yields null.
        collector.emit(value[AuthManager.USER_NICKNAME_KEY])
    }
}
