/*
 * Holds a success flag with access and refresh tokens, a user and a message, each of which may be
 * null.
 */
package com.taltezo.animetrack.data.network

data class UserAuthLoginResponse(
    val success: Boolean,
    val accessToken: String?,
    val refreshToken: String?,
    val user: UserAuthUser?,
    val message: String?
)
