/*
 * Unlike a WebDAV server following RFC 4918, this stub treats a missing Depth header or Depth:
 * infinity as Depth 1, listing only direct children. It returns the same few properties whatever
 * the PROPFIND body asks for, and it answers 405 to MOVE, COPY, LOCK and every other unlisted
 * method.
 */
package com.taltezo.animetrack.stubs

import com.google.gson.JsonObject
import java.io.File
import java.nio.file.Files
import java.util.Base64

/*
 * Stands in for a WebDAV server (the user's backup and video host) under /webdav/: PROPFIND (Depth
 * 0 or 1, a multistatus listing), GET, PUT, MKCOL and DELETE on a temporary folder, fresh each
 * time the data file is (re)loaded. HTTP basic auth is checked against "webdav" / "username" and
 * "password" in stubs/data.json (a test may change them in StubServer.data); else 401.
 */
internal fun registerWebDAV(s: StubServer) {
    var loadedFor: JsonObject? = null
    lateinit var root: File
    fun file(req: StubServer.Request): File {
        if (loadedFor !== s.data) {
            root = Files.createTempDirectory("webdav").toFile().apply { deleteOnExit() }
            loadedFor = s.data
        }
        return File(root, req.rest("/webdav")).also { require(!req.path.contains("..")) }
    }
    fun empty(status: Int) = StubServer.Response(status, type = "text/plain")
    fun href(f: File): String =
        "/webdav/" + f.relativeTo(root).invariantSeparatorsPath.split('/').filter { it.isNotEmpty() }
            .joinToString("/") { java.net.URLEncoder.encode(it, "UTF-8").replace("+", "%20") } + if (f.isDirectory && f != root) "/" else ""
    fun entry(f: File) = "<d:response><d:href>${href(f)}</d:href><d:propstat><d:prop>" +
        "<d:displayname>${f.name}</d:displayname>" +
        (if (f.isDirectory) "<d:resourcetype><d:collection/></d:resourcetype>" else "<d:resourcetype/><d:getcontentlength>${f.length()}</d:getcontentlength>") +
        "</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>"

    s.route("*", "/webdav") { req ->
        val conf = s.data.getAsJsonObject("webdav")
        val expected = "Basic " + Base64.getEncoder().encodeToString("${conf["username"].asString}:${conf["password"].asString}".toByteArray())
        if (req.header("Authorization") != expected) {
            return@route StubServer.Response(401, type = "text/plain", headers = mapOf("WWW-Authenticate" to "Basic realm=\"webdav\""))
        }
        val f = file(req)
        when (req.method) {
            "PROPFIND" -> if (!f.exists()) empty(404) else {
                val children = if (f.isDirectory && req.header("Depth") != "0") f.listFiles().orEmpty().sortedBy { it.name } else emptyList()
                val xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">" +
                    (listOf(f) + children).joinToString("") { entry(it) } + "</d:multistatus>"
                StubServer.Response(207, xml.toByteArray(), "application/xml; charset=utf-8")
            }
            "GET" -> if (f.isFile) StubServer.Response(200, f.readBytes(), "application/octet-stream") else empty(404)
            "PUT" -> when {
                f.parentFile?.isDirectory != true -> empty(409)
                f.isDirectory -> empty(405)
                else -> { val created = !f.exists(); f.writeBytes(req.body); empty(if (created) 201 else 204) }
            }
            "MKCOL" -> when {
                f.exists() -> empty(405)
                f.parentFile?.isDirectory != true -> empty(409)
                else -> { f.mkdir(); empty(201) }
            }
            "DELETE" -> if (f.exists() && f != root) { f.deleteRecursively(); empty(204) } else empty(404)
            else -> empty(405)
        }
    }
}
