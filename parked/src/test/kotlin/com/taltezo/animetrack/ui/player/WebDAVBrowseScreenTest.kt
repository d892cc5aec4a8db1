// Parked with WebDAVBrowseScreen: needs the stubs WebDAV handler; folder / file names to match its data.
package com.taltezo.animetrack.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.MutableLiveData
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebDAVBrowseScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private var screen by mutableStateOf("settings")

    private fun showScreens() {
        val picked = MutableLiveData<Any?>()
        rule.setContent {
            when (screen) {
                "settings" -> PlayerSettingsScreen(onBack = {}, onNavigateToPlayer = { screen = "player" }, onNavigateToWebDAVBrowse = { screen = "browse" })
                "browse" -> WebDAVBrowseScreen(onBack = {}, onFileSelected = { picked.value = it; screen = "player" })
                else -> PlayerScreen(animeId = 0, onBack = {}, pickedFile = picked)
            }
        }
        rule.onNodeWithText("Browse WebDAV").performClick()
    }

    private fun tapWhenShown(text: String) {
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun withoutAServerItSaysNotConfigured() {
        showScreens()
        rule.onNodeWithText("WebDAV is not set up", substring = true).assertExists()
    }

    @Test
    fun browsesFoldersAndPlaysThePickedFile() {
        StubServer.start()
        runBlocking { AppContainer.settingsRepository.saveWebdavConfig(StubServer.url("/webdav"), "user", "secret") }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        showScreens()
        tapWhenShown("Videos")
        tapWhenShown("Parent folder")
        tapWhenShown("Videos")
        tapWhenShown("ep1.mp4")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("ep1.mp4")).fetchSemanticsNodes().isNotEmpty() && screen == "player" }
        rule.onNodeWithText("Skip forward").assertDoesNotExist()
    }
}
