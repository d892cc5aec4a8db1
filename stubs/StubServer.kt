package com.taltezo.animetrack.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.taltezo.animetrack.data.network.RetrofitClient
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Stand-in for every remote server the app talks to (Bangumi, TMDB, cover images, the app's
 * account server, Bilibili, WebDAV): one small HTTP server inside the test JVM on 127.0.0.1 at a
 * free port. [start] binds it once, reloads its data and points RetrofitClient.localServerUrl at
 * it; each service sits in its own folder: /bangumi/, /tmdb/, /tmdb-images/, /covers/, /account/,
 * /bilibili/ ...
 *
 * Adding a handler: write a file in stubs/ saying at its top what it stands in for, with
 * `internal fun registerXxx(s: StubServer)` calling `s.route("GET", "/account/auth/profile") { req ->
 * s.json(...) }`, and add `::registerXxx` to [HANDLERS]. A route matches by method ("*" = any) and
 * the longest path prefix; [Request.rest] gives the path after the prefix. The data is [data], a
 * Gson JsonObject loaded from stubs/data.json (give your service its own top-level key there);
 * writes change it in memory. Requests run one at a time.
 */
object StubServer {
    private val HANDLERS: List<(StubServer) -> Unit> = listOf(
        ::registerBangumi, ::registerTmdb, ::registerCovers, ::registerSubscriptions, ::registerUpdate,
        ::registerAccount, ::registerBilibili, ::registerBangumiLogin, ::registerWebDAV,
    )

    class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Headers, val body: ByteArray) {
        fun header(name: String): String? = headers.getFirst(name)
        fun text(): String = String(body, Charsets.UTF_8)
        fun json(): JsonObject = JsonParser.parseString(text()).asJsonObject
        fun rest(prefix: String): String = path.removePrefix(prefix).trim('/')
    }

    class Response(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json", val headers: Map<String, String> = emptyMap())

    val gson = Gson()
    lateinit var data: JsonObject
        private set
    var baseUrl: String? = null
        private set

    /** Who an account-server request belongs to; the account handler may map tokens to users. */
    var accountOf: (Request) -> String? = { it.header("Authorization")?.removePrefix("Bearer ") }

    private val routes = mutableListOf<Triple<String, String, (Request) -> Response>>()

    fun route(method: String, prefix: String, handler: (Request) -> Response) {
        routes += Triple(method, prefix, handler)
    }

    fun json(value: Any?, status: Int = 200) = Response(status, gson.toJson(value).toByteArray())

    fun error(status: Int, message: String) = json(mapOf("success" to false, "message" to message), status)

    /** The absolute URL of a path on this server, such as "/covers/a.png". */
    fun url(path: String): String = baseUrl + path

    /** Starts the server once, (re)loads stubs/data.json, and returns its base URL. */
    @Synchronized
    fun start(): String {
        data = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject
        baseUrl?.let { return it }
        HANDLERS.forEach { it(this) }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}"
        baseUrl = url
        RetrofitClient.localServerUrl = url
        return url
    }

    private fun handle(ex: HttpExchange) {
        val response = try {
            val path = ex.requestURI.path
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val request = Request(ex.requestMethod, path, query, ex.requestHeaders, ex.requestBody.readBytes())
            val handler = routes.filter { (m, p) -> (m == "*" || m == ex.requestMethod) && path.startsWith(p) }
                .maxByOrNull { it.second.length }?.third
            synchronized(this) { handler?.invoke(request) } ?: error(404, "No route for ${ex.requestMethod} $path")
        } catch (e: Exception) {
            error(400, e.toString())
        }
        response.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", response.type)
        ex.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        if (response.body.isNotEmpty()) ex.responseBody.use { it.write(response.body) }
        ex.close()
    }
}
