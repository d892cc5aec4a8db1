/*
 * Unlike Bangumi's API, this stub ignores offset and any filter on search, the subject_type and
 * type filters on a user's collections, and paging on episodes. Episodes carry only id and sort,
 * with ids made as subject id × 1000 + sort, so subject 105's third episode is 105003.
 */
package com.taltezo.animetrack.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/*
 * Stands in for Bangumi's v0 API (api.bgm.tv): subject search and lookup, episodes, and each
 * user's collection, from the "bangumi" part of stubs/data.json. A user is known by the token
 * stored with them; collection writes are kept in memory.
 */
internal fun registerBangumi(s: StubServer) {
    fun bgm() = s.data.getAsJsonObject("bangumi")
    fun subjects() = bgm().getAsJsonArray("subjects").map { it.asJsonObject }
    fun subject(id: Int) = subjects().firstOrNull { it["id"].asInt == id }
    fun withCover(o: JsonObject) = o.deepCopy().also { c ->
        c.getAsJsonObject("images")?.let { img -> img.keySet().forEach { img.addProperty(it, s.url(img[it].asString)) } }
    }
    fun userByToken(req: StubServer.Request): JsonObject? {
        val token = req.header("Authorization")?.removePrefix("Bearer ") ?: return null
        return bgm().getAsJsonObject("users").entrySet().map { it.value.asJsonObject }.firstOrNull { it["token"].asString == token }
    }
    fun collection(user: JsonObject, id: Int): JsonObject = user.getAsJsonArray("collections").map { it.asJsonObject }
        .firstOrNull { it["subject_id"].asInt == id }
        ?: JsonObject().apply {
            addProperty("subject_id", id); addProperty("type", 3); addProperty("ep_status", 0); add("episodes", JsonArray())
            user.getAsJsonArray("collections").add(this)
        }

    s.route("POST", "/bangumi/v0/search/subjects") { req ->
        val keyword = req.json()["keyword"].asString.trim().lowercase()
        val hits = subjects().filter { o -> listOf("name", "name_cn").any { o[it]?.asString?.lowercase()?.contains(keyword) == true } }
        s.json(mapOf("data" to hits.take(req.query["limit"]?.toInt() ?: 20).map(::withCover), "total" to hits.size))
    }
    s.route("GET", "/bangumi/v0/subjects/") { req ->
        subject(req.rest("/bangumi/v0/subjects/").toInt())?.let { s.json(withCover(it)) } ?: s.error(404, "subject not found")
    }
    s.route("GET", "/bangumi/v0/episodes") { req ->
        val id = req.query["subject_id"]!!.toInt()
        val eps = subject(id)?.get("eps")?.asInt ?: return@route s.error(404, "subject not found")
        s.json(mapOf("data" to (1..eps).map { mapOf("id" to id * 1000 + it, "sort" to it) }, "total" to eps))
    }
    s.route("GET", "/bangumi/v0/users/") { req ->
        val user = bgm().getAsJsonObject("users").getAsJsonObject(req.rest("/bangumi/v0/users/").substringBefore('/'))
            ?: return@route s.error(404, "user not found")
        val all = user.getAsJsonArray("collections").map { it.asJsonObject }
            .filter { c -> subject(c["subject_id"].asInt) != null }
            .map { c -> c.deepCopy().apply { remove("episodes"); add("subject", withCover(subject(c["subject_id"].asInt)!!)) } }
        val offset = req.query["offset"]?.toInt() ?: 0
        s.json(mapOf("data" to all.drop(offset).take(req.query["limit"]?.toInt() ?: 30), "total" to all.size))
    }
    s.route("POST", "/bangumi/v0/users/-/collections/") { req ->
        val user = userByToken(req) ?: return@route s.error(401, "Unauthorized")
        val id = req.rest("/bangumi/v0/users/-/collections/").toInt()
        if (subject(id) == null) return@route s.error(404, "subject not found")
        collection(user, id).add("type", req.json()["type"])
        StubServer.Response(204)
    }
    s.route("PATCH", "/bangumi/v0/users/-/collections/") { req ->
        val user = userByToken(req) ?: return@route s.error(401, "Unauthorized")
        val id = req.rest("/bangumi/v0/users/-/collections/").substringBefore('/').toInt()
        val eps = subject(id)?.get("eps")?.asInt ?: return@route s.error(404, "subject not found")
        val body = req.json()
        val entry = collection(user, id)
        val watched = entry.getAsJsonArray("episodes")?.map { it.asInt }?.toMutableSet() ?: mutableSetOf()
        val given = body.getAsJsonArray("episode_id").map { it.asInt }
        if (given.any { it / 1000 != id || it % 1000 !in 1..eps }) return@route s.error(400, "episode not in subject")
        // Bangumi also defines episode types 1 and 3, but here any type other than 2 removes the
        // episodes.
        if (body["type"].asInt == 2) watched += given else watched -= given.toSet()
        entry.add("episodes", JsonArray().apply { watched.forEach { add(it) } })
        entry.addProperty("ep_status", watched.size)
        StubServer.Response(204)
    }
}
