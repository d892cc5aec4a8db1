package com.taltezo.animetrack.stubs

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.UUID

/*
 * Stands in for the app's account server: registration, log in (access and refresh tokens), log
 * out, profile, avatar upload (kept in memory and served back), password change, the push
 * registration id, push settings and the current announcement. Accounts live under "account" / "users" in stubs/data.json;
 * tokens in memory.
 */
internal fun registerAccount(s: StubServer) {
    val accessTokens = mutableMapOf<String, String>()
    val refreshTokens = mutableMapOf<String, String>()
    val avatars = mutableMapOf<String, ByteArray>()
    fun users() = s.data.getAsJsonObject("account").let { it.getAsJsonObject("users") ?: JsonObject().also { u -> it.add("users", u) } }
    fun ok(vararg pairs: Pair<String, Any?>) = s.json(mapOf("success" to true, *pairs))
    fun fail(message: String) = s.json(mapOf("success" to false, "message" to message))
    fun profile(name: String) = users().getAsJsonObject(name).deepCopy().apply { remove("password"); addProperty("username", name) }
    // Only a token this server gave out stands for a user.
    val tokenOf = s.accountOf
    s.accountOf = { req -> tokenOf(req)?.let { accessTokens[it] } }
    fun route(method: String, path: String, handler: (StubServer.Request, String) -> StubServer.Response) =
        s.route(method, "/account/$path") { req -> tokenOf(req)?.let { accessTokens[it] }?.let { handler(req, it) } ?: s.error(401, "Unauthorized") }

    s.route("POST", "/account/auth/register") { req ->
        val body = req.json()
        val name = body["username"].asString
        if (users().has(name)) return@route fail("Username already taken")
        users().add(name, JsonObject().apply {
            addProperty("id", users().size() + 1)
            addProperty("password", body["password"].asString)
            body["email"]?.takeUnless { it.isJsonNull }?.let { add("email", it) }
            addProperty("createdAt", LocalDate.now().toString())
        })
        ok("message" to null)
    }
    s.route("POST", "/account/auth/login") { req ->
        val body = req.json()
        val name = body["username"].asString
        if (users().getAsJsonObject(name)?.get("password")?.asString != body["password"].asString) {
            return@route fail("Wrong username or password")
        }
        val access = UUID.randomUUID().toString().also { accessTokens[it] = name }
        val refresh = UUID.randomUUID().toString().also { refreshTokens[it] = name }
        ok("accessToken" to access, "refreshToken" to refresh, "user" to profile(name))
    }
    s.route("POST", "/account/auth/refresh") { req ->
        val name = refreshTokens[req.json()["refreshToken"].asString] ?: return@route fail("Invalid refresh token")
        ok("accessToken" to UUID.randomUUID().toString().also { accessTokens[it] = name })
    }
    s.route("POST", "/account/auth/logout") { req ->
        val name = refreshTokens.remove(req.json()["refreshToken"].asString) ?: return@route fail("Invalid refresh token")
        accessTokens.values.removeAll { it == name }
        ok("message" to null)
    }
    route("GET", "auth/profile") { _, name -> ok("user" to profile(name)) }
    route("POST", "auth/password") { req, name ->
        val body = req.json()
        val user = users().getAsJsonObject(name)
        if (user["password"].asString != body["oldPassword"].asString) return@route fail("Current password is wrong")
        user.addProperty("password", body["newPassword"].asString)
        ok("message" to null)
    }
    route("POST", "auth/avatar") { req, name ->
        // The multipart body holds one part, the "avatar" file: its bytes sit between the part's
        // headers and the closing boundary.
        val boundary = req.header("Content-Type")!!.substringAfter("boundary=")
        val text = String(req.body, Charsets.ISO_8859_1)
        val start = text.indexOf("\r\n\r\n") + 4
        val image = text.substring(start, text.indexOf("\r\n--$boundary", start)).toByteArray(Charsets.ISO_8859_1)
        if (image.size > 2 * 1024 * 1024) return@route fail("Image is larger than 2 MB")
        val path = "/account/avatars/$name-${avatars.size + 1}"
        avatars[path] = image
        users().getAsJsonObject(name).addProperty("avatar", s.url(path))
        ok("avatar" to s.url(path))
    }
    s.route("GET", "/account/avatars/") { req ->
        avatars[req.path]?.let { StubServer.Response(200, it, "image/*") } ?: s.error(404, "no such avatar")
    }
    route("POST", "push/registration-id") { req, name ->
        users().getAsJsonObject(name).add("registrationId", req.json()["registrationId"])
        ok("message" to null)
    }
    route("GET", "push/settings") { _, name -> ok("settings" to users().getAsJsonObject(name)["pushSettings"]) }
    route("PUT", "push/settings") { req, name ->
        users().getAsJsonObject(name).add("pushSettings", req.json())
        ok("settings" to req.json())
    }
    s.route("GET", "/account/announcement") {
        s.data.getAsJsonObject("account")["announcement"]?.let { s.json(it) } ?: s.error(404, "no announcement")
    }
}
