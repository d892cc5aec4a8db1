/*
 * Pairs a success flag with optional settings and a message, both defaulting to null when not
 * given.
 */
package com.taltezo.animetrack.data.network

data class PushSettingsResponse(
    val success: Boolean,
    val settings: PushSettings? = null,
    val message: String? = null
)
