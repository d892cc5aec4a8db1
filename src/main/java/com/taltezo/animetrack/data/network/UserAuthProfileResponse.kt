/*
 * Pairs a success flag with a user and a message, each of which may be null.
 */
package com.taltezo.animetrack.data.network

data class UserAuthProfileResponse(
    val success: Boolean,
    val user: UserAuthUser?,
    val message: String?
)
