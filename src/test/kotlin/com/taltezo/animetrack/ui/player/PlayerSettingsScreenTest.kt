/*
 * Checks that each of the two buttons of PlayerSettingsScreen calls its own navigation callback,
 * recorded in tap order.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerSettingsScreenTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun opensThePlayerAndTheWebDAVBrowser() {
        val opened = mutableListOf<String>()
        rule.setContent {
            PlayerSettingsScreen(onBack = {}, onNavigateToPlayer = { opened += "player" }, onNavigateToWebDAVBrowse = { opened += "browse" })
        }
        rule.onNodeWithText("Browse WebDAV").performClick()
        rule.onNodeWithText("Open player").performClick()
        // Browse comes first, then player, each once. A button that fired both callbacks, or
        // neither, would change the list.
        assertEquals(listOf("browse", "player"), opened)
    }
}
