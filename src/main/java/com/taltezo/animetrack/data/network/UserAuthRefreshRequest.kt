/*
 * Wraps one refresh token, which cannot be null, in the same shape as UserAuthLogoutRequest.
 */
package com.taltezo.animetrack.data.network

data class UserAuthRefreshRequest(
    val refreshToken: String
)
