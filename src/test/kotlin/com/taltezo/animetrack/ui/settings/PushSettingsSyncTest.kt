/*
 * Checks that the update-notification screen syncs push settings with the account stub, but only
 * when the app holds a login. serverUser reads the user's JSON straight from StubServer.data, so
 * tests can seed and inspect the server-side settings. The first test logs in, seeds settings, and
 * expects the screen to show them, schedule its work and send each change back. The second gives
 * RetrofitClient a valid token without an app login and expects the server's settings to stay
 * absent.
 */
package com.taltezo.animetrack.ui.settings

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UserAuthLoginRequest
import com.taltezo.animetrack.data.network.UserAuthRegisterRequest
import com.taltezo.animetrack.data.notification.UpdateNotificationManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.workManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Registers [name] on the account stub and logs in, for tokens that the stub issued. */
internal fun registerAndLogIn(name: String) = runBlocking {
    // The register response is ignored, and runBlocking returns the login response that comes
    // last.
    RetrofitClient.userAuthApi.register(UserAuthRegisterRequest(name, "secret1", null))
    RetrofitClient.userAuthApi.login(UserAuthLoginRequest(name, "secret1"))
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushSettingsSyncTest {
    @get:Rule
    val rule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val settings = AppContainer.settingsRepository

    @Before
    fun setUp() {
        StubServer.start()
    }

    /**
     * Works only after the user "nao" exists on the stub, because each getAsJsonObject along the
     * path must find its key.
     */
    private fun serverUser() = StubServer.data.getAsJsonObject("account").getAsJsonObject("users").getAsJsonObject("nao")

    /**
     * Null until someone stores pushSettings for the user, because of the ?. call.
     */
    private fun serverSettings() = serverUser()["pushSettings"]?.asJsonObject

    private fun showScreen() = rule.setContent { UpdateNotificationScreen(settings) {} }

    @Test
    fun loggedInScreenShowsTheServerSettingsAndSendsChanges() {
        val login = registerAndLogIn("nao")
        // The !! calls fail the test if the login response lacks tokens or a user.
        runBlocking { UserAuthManager(context).saveLogin(login.accessToken!!, login.refreshToken!!, login.user!!.id, "nao", null, null, null) }
        serverUser().add("pushSettings", JsonParser.parseString(
            """{"pushEnabled":true,"dailyPushEnabled":true,"preferredHour":7,"preferredMinute":45}"""
        ))
        showScreen()
        // 7:45 from the server shows as "Custom (07:45)", which proves the screen loaded the
        // server's values.
        rule.waitUntil(60_000) { rule.onAllNodes(hasText("Custom (07:45)")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Notification time").assertExists()
        // Waits until work is queued under UpdateNotificationManager's unique name.
        rule.waitUntil(60_000) { workManager(context).getWorkInfosForUniqueWork(UpdateNotificationManager.WORK_NAME).get().isNotEmpty() }

        // Picking 12:00 PM must send preferredHour 12 to the server.
        rule.onNodeWithText("12:00 PM").performClick()
        rule.waitUntil(60_000) { serverSettings()!!["preferredHour"].asInt == 12 }
        // Tapping Anime updates must turn dailyPushEnabled off on the server.
        rule.onNodeWithText("Anime updates").performClick()
        rule.waitUntil(60_000) { !serverSettings()!!["dailyPushEnabled"].asBoolean }
    }

    @Test
    fun notLoggedInSendsNothing() {
        // The server would take this token; the app itself is logged out.
        val token = registerAndLogIn("nao").accessToken
        // RetrofitClient now has a token the server accepts, so a request would succeed if the
        // screen sent one.
        RetrofitClient.userAccessTokenProvider = { token }
        showScreen()
        rule.onNodeWithText("Anime updates").performClick()
        // Waits for the local setting to be saved, and that setting would trigger any sync.
        rule.waitUntil(60_000) { runBlocking { settings.updateNotificationEnabled.first() } }
        // Gives any request time to reach the stub before checking that nothing arrived.
        Thread.sleep(500)
        assertNull(serverSettings())
    }
}
