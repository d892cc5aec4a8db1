package com.taltezo.animetrack.data.sync

import java.io.IOException
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** One entry of a WebDAV folder listing; [path] is the server path from the listing. */
data class WebDAVEntry(val name: String, val path: String, val isDirectory: Boolean, val size: Long)

/** A small blocking WebDAV client with basic auth; call it off the main thread. */
class WebDAVClient(baseUrl: String, username: String, password: String) {
    private val base = baseUrl.trimEnd('/')
    private val auth = Credentials.basic(username, password)
    private val client = OkHttpClient()

    private fun call(method: String, path: String, body: ByteArray? = null, depth: String? = null): ByteArray {
        val request = Request.Builder()
            .url(if (path.isEmpty()) "$base/" else "$base/${path.trimStart('/')}")
            .header("Authorization", auth)
            .method(method, body?.toRequestBody() ?: if (method == "PROPFIND" || method == "PUT") ByteArray(0).toRequestBody() else null)
            .apply { if (depth != null) header("Depth", depth) }
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("WebDAV $method $path: HTTP ${response.code}")
            return response.body?.bytes() ?: ByteArray(0)
        }
    }

    /** True when the server accepts the address and the credentials. */
    fun testConnection(): Boolean = try {
        call("PROPFIND", "", depth = "0")
        true
    } catch (e: IOException) {
        false
    }

    /** Lists the folder at [path] (relative to the base address), without the folder itself. */
    fun listFolder(path: String = ""): List<WebDAVEntry> {
        val xml = call("PROPFIND", path, depth = "1").decodeToString()
        return Regex("<(?:\\w+:)?response\\b.*?</(?:\\w+:)?response>", RegexOption.DOT_MATCHES_ALL).findAll(xml)
            .map { it.value }.drop(1).map { response ->
                val href = Regex("<(?:\\w+:)?href>(.*?)</").find(response)?.groupValues?.get(1).orEmpty()
                WebDAVEntry(
                    name = java.net.URLDecoder.decode(href.trimEnd('/').substringAfterLast('/'), "UTF-8"),
                    path = href,
                    isDirectory = Regex("<(?:\\w+:)?collection").containsMatchIn(response),
                    size = Regex("getcontentlength>(\\d+)<").find(response)?.groupValues?.get(1)?.toLong() ?: 0L
                )
            }.toList()
    }

    fun createFolder(path: String) {
        call("MKCOL", path)
    }

    fun upload(path: String, data: ByteArray) {
        call("PUT", path, data)
    }

    fun download(path: String): ByteArray = call("GET", path)

    fun delete(path: String) {
        call("DELETE", path)
    }
}
