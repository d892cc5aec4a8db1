package com.taltezo.animetrack.stubs

import java.util.UUID

/*
 * Stands in for Bangumi's sign-in (a sign-in service, so a plain stand-in): the OAuth token
 * exchange signs in the first user of "bangumi" / "users" in stubs/data.json with the token stored
 * there; a refresh token it gave gets that user a new token; /v0/me tells who a token belongs to.
 */
internal fun registerBangumiLogin(s: StubServer) {
    fun users() = s.data.getAsJsonObject("bangumi").getAsJsonObject("users")

    s.route("POST", "/bangumi/oauth/access_token") { req ->
        val refresh = req.text().substringAfter("refresh_token=", "").substringBefore('&')
        val (name, user) = users().entrySet().firstOrNull { refresh.isEmpty() || refresh == it.value.asJsonObject["token"].asString + "-refresh" }
            ?: return@route s.error(400, "invalid_grant")
        if (refresh.isNotEmpty()) user.asJsonObject.addProperty("token", UUID.randomUUID().toString())
        val token = user.asJsonObject["token"].asString
        s.json(mapOf("access_token" to token, "refresh_token" to "$token-refresh", "expires_in" to 604800, "user_id" to name))
    }
    s.route("GET", "/bangumi/v0/me") { req ->
        val token = req.header("Authorization")?.removePrefix("Bearer ")
        val (name, _) = users().entrySet().firstOrNull { it.value.asJsonObject["token"].asString == token }
            ?: return@route s.error(401, "Unauthorized")
        s.json(mapOf("id" to users().keySet().indexOf(name) + 1, "username" to name, "nickname" to name))
    }
}
