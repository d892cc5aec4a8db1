/*
 * Wraps one refresh token, which cannot be null, in a single-field value.
 */
package com.taltezo.animetrack.data.network

data class UserAuthLogoutRequest(
    val refreshToken: String
)
