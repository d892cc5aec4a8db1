package com.taltezo.animetrack.stubs

import java.util.UUID

/*
 * Stands in for Bilibili: each user's anime follow list, paged, from "bilibili" / "users" in
 * stubs/data.json, for the session cookie that the QR sign-in gave. The QR sign-in is a plain
 * stand-in (a sign-in service): a code it hands out is scanned at the first poll and confirmed at
 * the next, for the first user of the data file.
 */
internal fun registerBilibili(s: StubServer) {
    val qrKeys = mutableSetOf<String>()
    val scanned = mutableSetOf<String>()
    val sessions = mutableMapOf<String, String>()
    fun users() = s.data.getAsJsonObject("bilibili").getAsJsonObject("users")
    fun reply(data: Any?, code: Int = 0, message: String = "0") = s.json(mapOf("code" to code, "message" to message, "data" to data))

    s.route("GET", "/bilibili/x/passport-login/web/qrcode/generate") { _ ->
        val key = UUID.randomUUID().toString().also { qrKeys += it }
        reply(mapOf("url" to s.url("/bilibili/qr/$key"), "qrcode_key" to key))
    }
    s.route("GET", "/bilibili/x/passport-login/web/qrcode/poll") { req ->
        val key = req.query["qrcode_key"]
        if (key !in qrKeys) return@route reply(mapOf("code" to 86038, "message" to "二维码已失效"))
        if (scanned.add(key!!)) return@route reply(mapOf("code" to 86090))
        qrKeys.remove(key)
        val mid = users().keySet().first()
        val session = UUID.randomUUID().toString().also { sessions[it] = mid }
        reply(mapOf("code" to 0, "url" to s.url("/bilibili/crossDomain?DedeUserID=$mid&SESSDATA=$session")))
    }
    s.route("GET", "/bilibili/x/space/bangumi/follow/list") { req ->
        val session = req.header("Cookie")?.substringAfter("SESSDATA=")?.substringBefore(';')
        val mid = req.query["vmid"]
        if (sessions[session] != mid) return@route reply(null, -101, "账号未登录")
        val list = users().getAsJsonObject(mid).getAsJsonArray("follow")
            .map { it.asJsonObject.deepCopy().apply { addProperty("cover", s.url(get("cover").asString)) } }
        val size = req.query["ps"]?.toInt() ?: 15
        val page = list.drop(((req.query["pn"]?.toInt() ?: 1) - 1) * size).take(size)
        reply(mapOf("list" to page, "total" to list.size))
    }
}
