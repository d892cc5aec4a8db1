package com.taltezo.animetrack.data.network

data class UserAuthUser(
    val id: Int,
    val username: String,
    val email: String? = null,
    val createdAt: String? = null,
    val avatar: String? = null,
)

data class UserAuthLoginRequest(val username: String, val password: String)

data class ChangePasswordRequest(val oldPassword: String, val newPassword: String)

/** [animeIds] are the Bangumi subject ids the account is subscribed to, as text. */
data class SubscriptionsResponse(val success: Boolean, val animeIds: List<String>? = null, val message: String? = null)

data class SubscribeRequest(val animeId: String, val title: String)
