/*
 * Records each emitted expiry timestamp into the manager's cached expiry field.
 */
package com.taltezo.animetrack.data.auth

import kotlinx.coroutines.flow.FlowCollector

internal class ExpiresAtCollector(
    private val manager: AuthManager
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) { manager.cachedExpiresAt = value }
}
