/*
 * Holds a success flag with an access token and a message that may be null; unlike
 * UserAuthLoginResponse, it has no refresh token or user.
 */
package com.taltezo.animetrack.data.network

data class UserAuthRefreshResponse(
    val success: Boolean,
    val accessToken: String?,
    val message: String?
)
