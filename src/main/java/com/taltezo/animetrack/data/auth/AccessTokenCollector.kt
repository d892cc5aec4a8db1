/*
 * Copies each emitted access token, including null, into the manager's cached field.
 */
package com.taltezo.animetrack.data.auth

import kotlinx.coroutines.flow.FlowCollector

internal class AccessTokenCollector(
    private val manager: AuthManager
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) { manager.cachedAccessToken = value }
}
