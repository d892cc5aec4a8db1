package com.taltezo.animetrack.data.network

import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Retrofit services. Each keeps its real host as the default; [localServerUrl], set by
 * the start command and the tests, points them all at the stubs server on this machine.
 */
object RetrofitClient {
    /** Base of the local stand-in server; null means the real hosts. */
    @Volatile
    var localServerUrl: String? = null
        set(value) {
            field = value
            services.clear()
        }

    /** Reverse-proxy host for Bangumi ("host[:port]" or "scheme://host[:port]"); null when off. */
    @Volatile
    var bangumiProxyHost: String? = null
        private set

    /** HTTP proxy for Bangumi requests; null when off. */
    @Volatile
    var bangumiHttpProxy: Proxy? = null
        private set

    /** Gives the app account's access token for requests that carry none; set by its auth manager. */
    @Volatile
    var userAccessTokenProvider: (() -> String?)? = null

    /** Gives a new app account access token once one is refused, or null; set by its auth manager. */
    @Volatile
    var userAccessTokenRefresher: (() -> String?)? = null

    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** [real] unless [localServerUrl] is set, then that server's folder for [service]. */
    fun baseUrl(service: String, real: String): String =
        localServerUrl?.let { "${it.trimEnd('/')}/$service/" } ?: real

    val bangumiApi: BangumiApi get() = service("bangumi", "https://api.bgm.tv/", bangumiClient())
    val tmdbApi: TmdbApi get() = service("tmdb", "https://api.themoviedb.org/3/", OkHttpClient())
    // The first commit names no host for the app's own account server; this one stands empty.
    val userAuthApi: UserAuthApi get() = service("account", "https://account.invalid/api/", userAuthClient())
    val bilibiliApi: BilibiliApi get() = service("bilibili", "https://api.bilibili.com/", OkHttpClient())

    /** Applies the Bangumi proxy settings to the requests that go to Bangumi from now on. */
    fun setBangumiProxy(host: String?, proxy: Proxy?) {
        bangumiProxyHost = host?.trim()?.takeIf { it.isNotEmpty() }
        bangumiHttpProxy = proxy
        services.remove(BangumiApi::class.java)
    }

    private fun bangumiClient(): OkHttpClient = OkHttpClient.Builder()
        .apply { bangumiHttpProxy?.let { proxy(it) } }
        .addInterceptor { chain ->
            var request = chain.request().newBuilder().header("User-Agent", "AnimeTrack/1.0").build()
            bangumiProxyHost?.let { host ->
                val target = (if ("://" in host) host else "https://$host").toHttpUrl()
                request = request.newBuilder().url(
                    request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
                ).build()
            }
            chain.proceed(request)
        }
        .build()

    private fun userAuthClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val token = userAccessTokenProvider?.invoke()
            chain.proceed(
                if (token == null || request.header("Authorization") != null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }
        // A refused token is refreshed once and the request sent again.
        .authenticator { _, response ->
            if (response.priorResponse != null) null
            else userAccessTokenRefresher?.invoke()?.let { response.request.newBuilder().header("Authorization", "Bearer $it").build() }
        }
        .build()

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Any> service(name: String, real: String, client: OkHttpClient): T =
        services.getOrPut(T::class.java) {
            Retrofit.Builder().baseUrl(baseUrl(name, real)).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(T::class.java)
        } as T
}
