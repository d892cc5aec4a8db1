/*
 * Checks that the Bangumi proxy setting sends search requests through a local server. A JDK
 * HttpServer on a port the system picks stands in for the proxy. It records each request target
 * and answers with an empty result, while a direct request to the stub server returns one hit, so
 * the result count shows which path was taken. The first test enters a reverse proxy through the
 * screen. The second stores an HTTP proxy and applies the settings directly. After each test the
 * proxy server stops and RetrofitClient's Bangumi proxy is cleared.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.sun.net.httpserver.HttpServer
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.searchBangumi
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.stubs.StubServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BangumiProxyScreenTest {
    /**
     * Starts the stub server as each test instance is built, before the proxy field below is set
     * up.
     */
    init { StubServer.start() }

    @get:Rule
    val rule = createComposeRule()

    /** Stands for the proxy the user names: records each request line's target, answers no hits. */
    private val seen = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Port 0 lets the system choose a free port, read back into proxyPort, and a backlog of 0
     * leaves the queue length to the system default.
     */
    private val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            seen += ex.requestURI.toString()
            val body = """{"data":[],"total":0}""".toByteArray()
            // Sends the exact body length, so the response goes out with a fixed length.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val proxyPort = proxy.address.port
    private val settings = AppContainer.settingsRepository
    /**
     * Returns the number of results, so 0 means the proxy answered and 1 means the stub answered.
     */
    private fun search() = runBlocking { AppContainer.animeRepository.searchBangumi("lantern").size }

    @After
    fun tearDown() {
        proxy.stop(0)
        // Clears the proxy held in RetrofitClient so that later requests are no longer routed
        // through it.
        RetrofitClient.setBangumiProxy(null, null)
    }

    @Test
    fun reverseProxyTypedInReceivesBangumiRequests() {
        rule.setContent { BangumiProxyScreen(settings) {} }
        // Opens the first Edit entry, whose text field then takes the proxy URL.
        rule.onAllNodes(hasText("Edit")).onFirst().performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:$proxyPort")
        rule.onNode(hasText("Save")).performClick()
        // Waits until the saved host reaches the settings flow, so the check below sees a stored
        // value.
        rule.waitUntil(60_000) { runBlocking { settings.bangumiProxyHostFlow.first() }.isNotEmpty() }
        rule.onAllNodes(hasText("127.0.0.1:$proxyPort", substring = true)).onFirst().assertExists()
        // Taps the first clickable node that is not an Edit button; the wait that follows requires
        // this tap to set the proxy host in RetrofitClient.
        rule.onAllNodes(hasClickAction() and !hasText("Edit"))[0].performClick()
        rule.waitUntil(60_000) { RetrofitClient.bangumiProxyHost != null }
        assertEquals(0, search())
        // A reverse proxy gets only the path and query in its request line, and single() shows
        // that exactly one request came through.
        assertEquals("/bangumi/v0/search/subjects?limit=20", seen.single())
    }

    @Test
    fun httpProxyCarriesBangumiRequestsOnlyWhenOn() = runBlocking<Unit> {
        // Stores the HTTP proxy while it is still disabled, so the first search goes straight to
        // the stub and returns its one hit.
        settings.saveHttpProxy("127.0.0.1", proxyPort)
        applyBangumiProxySettings()
        assertEquals(1, search())
        settings.saveHttpProxyEnabled(true)
        applyBangumiProxySettings()
        assertEquals(0, search())
        // Acting as an HTTP proxy, the server sees the absolute stub URL as the request target,
        // and single() shows the search made while disabled never passed through it.
        assertEquals("${StubServer.baseUrl}/bangumi/v0/search/subjects?limit=20", seen.single())
    }
}
