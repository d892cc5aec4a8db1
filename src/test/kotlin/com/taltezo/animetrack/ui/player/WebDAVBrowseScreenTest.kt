/*
 * Runs the player settings, WebDAV browser and player screens in one composition, switched by a
 * screen value the test holds. This follows the path from settings to a picked remote file
 * playing. Without a saved server the browser reports that WebDAV is not set up. With the stub
 * server's WebDAV endpoint, it lists folders and hands the chosen file to the player.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.MutableLiveData
import com.taltezo.animetrack.data.sync.WebDAVClient
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebDAVBrowseScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * This is Compose state, so assigning it from a callback recomposes into the next screen.
     */
    private var screen by mutableStateOf("settings")

    private fun showScreens() {
        // Carries the picked file from the browser to the player screen, which receives it as
        // pickedFile.
        val picked = MutableLiveData<Any?>()
        rule.setContent {
            when (screen) {
                "settings" -> PlayerSettingsScreen(onBack = {}, onNavigateToPlayer = { screen = "player" }, onNavigateToWebDAVBrowse = { screen = "browse" })
                "browse" -> WebDAVBrowseScreen(onBack = {}, onFileSelected = { picked.value = it; screen = "player" })
                else -> PlayerScreen(animeId = 0, onBack = {}, pickedFile = picked)
            }
        }
        // Every test starts by opening the browser from the settings screen.
        rule.onNodeWithText("Browse WebDAV").performClick()
    }

    private fun waitFor(text: String) =
        rule.waitUntil(60_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun tapWhenShown(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun withoutAServerItSaysNotConfigured() {
        showScreens()
        waitFor("WebDAV is not set up")
    }

    @Test
    fun browsesFoldersAndPlaysThePickedFile() {
        val url = StubServer.start() + "/webdav"
        WebDAVClient(url, "demo", "demo").apply {
            createFolder("Videos")
            // Creates the Videos folder holding a 16-byte ep1.mp4 through the client before the
            // app reads it.
            upload("Videos/ep1.mp4", ByteArray(16))
        }
        runBlocking { AppContainer.settingsRepository.saveWebdavConfig(url, "demo", "demo") }
        var played: DataSource? = null
        // Records the data source the player opens while giving every source a ten-minute length.
        ShadowMediaPlayer.setMediaInfoProvider { played = it; ShadowMediaPlayer.MediaInfo(600_000, 0) }
        showScreens()
        tapWhenShown("Videos")
        // Going up and back in checks that Parent folder returns to the listing that holds Videos.
        tapWhenShown("Parent folder")
        tapWhenShown("Videos")
        tapWhenShown("ep1.mp4")
        rule.waitUntil(60_000) { screen == "player" && rule.onAllNodes(hasText("ep1.mp4")).fetchSemanticsNodes().isNotEmpty() }
        // The player receives the file's full URL under the WebDAV root.
        assertEquals(DataSource.toDataSource("$url/Videos/ep1.mp4"), played)
    }
}
