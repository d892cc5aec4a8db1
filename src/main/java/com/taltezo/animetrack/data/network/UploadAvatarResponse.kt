/*
 * Holds a success flag, an optional message and an avatar string that defaults to null when left
 * out.
 */
package com.taltezo.animetrack.data.network

data class UploadAvatarResponse(
    val success: Boolean,
    val message: String?,
    val avatar: String? = null
)
