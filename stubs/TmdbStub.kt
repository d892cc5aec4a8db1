package com.taltezo.animetrack.stubs

/* Stands in for TMDB's v3 API (api.themoviedb.org/3): tv search and tv detail, from "tmdb" in stubs/data.json. */
internal fun registerTmdb(s: StubServer) {
    fun shows() = s.data.getAsJsonObject("tmdb").getAsJsonArray("tv").map { it.asJsonObject }
    s.route("GET", "/tmdb/search/tv") { req ->
        val query = req.query["query"].orEmpty().trim().lowercase()
        s.json(mapOf("results" to shows().filter { o ->
            listOf("name", "original_name").any { o[it]?.asString?.lowercase()?.contains(query) == true }
        }))
    }
    s.route("GET", "/tmdb/tv/") { req ->
        val id = req.rest("/tmdb/tv/").toInt()
        shows().firstOrNull { it["id"].asInt == id }?.let { s.json(it) } ?: s.error(404, "The resource you requested could not be found.")
    }
}
