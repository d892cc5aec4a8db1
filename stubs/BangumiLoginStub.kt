package com.taltezo.animetrack.stubs

/*
 * Stands in for Bangumi's sign-in (a sign-in service, so a plain stand-in): the OAuth token
 * exchange signs in the first user of "bangumi" / "users" in stubs/data.json with the token stored
 * there, and /v0/me tells who a token belongs to.
 */
internal fun registerBangumiLogin(s: StubServer) {
    fun users() = s.data.getAsJsonObject("bangumi").getAsJsonObject("users")

    s.route("POST", "/bangumi/oauth/access_token") { _ ->
        val (name, user) = users().entrySet().first()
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
