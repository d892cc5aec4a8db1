/*
 * Pairs a success flag with a message that may be null.
 */
package com.taltezo.animetrack.data.network

data class UserAuthLogoutResponse(
    val success: Boolean,
    val message: String?
)
