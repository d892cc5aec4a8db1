package com.taltezo.animetrack.stubs

import com.google.gson.JsonArray

/*
 * Stands in for the app account server's subscription list (the anime whose updates the account
 * is told about), kept per account under "account" / "subscriptions" in stubs/data.json.
 */
internal fun registerSubscriptions(s: StubServer) {
    fun list(req: StubServer.Request): JsonArray? {
        val account = s.accountOf(req) ?: return null
        val all = s.data.getAsJsonObject("account").getAsJsonObject("subscriptions")
        return all.getAsJsonArray(account) ?: JsonArray().also { all.add(account, it) }
    }
    s.route("GET", "/account/subscriptions") { req ->
        val ids = list(req) ?: return@route s.error(401, "not logged in")
        s.json(mapOf("success" to true, "animeIds" to ids.map { it.asJsonObject["animeId"].asString }))
    }
    s.route("POST", "/account/subscriptions") { req ->
        val ids = list(req) ?: return@route s.error(401, "not logged in")
        val body = req.json()
        val id = body["animeId"].asString
        val remove = req.rest("/account/subscriptions") == "remove"
        val kept = ids.filterNot { it.asJsonObject["animeId"].asString == id }
        while (ids.size() > 0) ids.remove(0)
        kept.forEach { ids.add(it) }
        if (!remove) ids.add(body)
        s.json(mapOf("success" to true, "message" to null))
    }
}
