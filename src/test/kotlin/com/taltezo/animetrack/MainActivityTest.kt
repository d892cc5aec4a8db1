/*
 * Robolectric UI tests that launch MainActivity and drive it with the Compose test rule. Before
 * each test, the code waits until the Settings icon appears, which happens once the onboarding
 * setting has been read. Tests then change data or settings directly through AppContainer's
 * repositories and wait for the UI to reflect the change. They cover going back from a settings
 * screen, the timeline sections, the dark background, dragging the bar to change pages, and the
 * wide-screen pane's back steps.
 */
package com.taltezo.animetrack

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.model.ThemeMode
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the merged tree for up to 60 seconds and returns as soon as any node shows the text.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(60_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Going through the dispatcher on the UI thread reaches the same back handlers that a system
     * back press would.
     */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** The pages show once the onboarding setting is read. */
    @Before
    fun started() = rule.waitUntil(60_000) {
        // The unmerged tree is used because the icon's description may be merged into a parent
        // node.
        rule.onAllNodesWithContentDescription("Settings", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun homeShowsTheGreetingAndTheBarOpensASettingsScreenFullscreenThenBackReturns() {
        // The setting is written before waiting, and the home page picks it up through its flow.
        runBlocking { AppContainer.settingsRepository.setGreeting("Hi there") }
        waitFor("Hi there")
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Appearance").performClick()
        waitFor("Theme mode")
        pressBack()
        waitFor("Accounts")
        rule.onNodeWithText("Theme mode").assertDoesNotExist()
    }

    @Test
    fun timelinePageShowsWhenTurnedOnWithWatchingThenFinishedByMonth() {
        // Calendar months count from zero, and only the date is set, not the time. The timeline
        // should turn this into the header 2024-03.
        val finished = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5) }.timeInMillis
        runBlocking {
            AppContainer.animeRepository.insertAnime(Anime(title = "Now", status = AnimeStatus.WATCHING, watchedEpisodes = 3, totalEpisodes = 12))
            AppContainer.animeRepository.insertAnime(Anime(title = "Done", status = AnimeStatus.COMPLETED, finishDate = finished))
            AppContainer.settingsRepository.setShowTimeline(true)
        }
        // The Timeline button appears only after the setting reaches the UI, so the code waits
        // until assertExists stops throwing.
        rule.waitUntil(60_000) { runCatching { rule.onNodeWithContentDescription("Timeline").assertExists() }.isSuccess }
        rule.onNodeWithContentDescription("Timeline").performClick()
        waitFor("2024-03")
        // In progress is the status line under a watching entry, and 3/12 is its
        // watched-over-total text.
        rule.onNodeWithText("In progress").assertExists()
        rule.onNodeWithText("3/12").assertExists()
        rule.onNodeWithText("Done").assertExists()
    }

    @Test
    fun darkThemeDrawsItsBackgroundUnderThePageAndTheBar() {
        runBlocking { AppContainer.settingsRepository.setThemeMode(ThemeMode.DARK) }
        rule.onNodeWithContentDescription("Settings").performClick()
        waitFor("Theme: Dark")
        val view = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // It samples the left edge at mid-height and 2 pixels above the bottom, which are the page
        // and the bar. A luminance below 0.1 at both points means the dark background is drawn
        // under each of them.
        for (y in listOf(view.height / 2, view.height - 2)) assertTrue(Color.luminance(shot.getPixel(2, y)) < 0.1f)
    }

    /** A drag from right to left across the capsule bar moves the pages with it, to the next one. */
    @Test
    fun dragAcrossTheBarMovesThePager() {
        // The Settings icon's vertical centre gives a row that lies on the bar.
        val y = rule.onNodeWithContentDescription("Settings").fetchSemanticsNode().boundsInRoot.center.y
        // The first root is the activity's; a dialog such as the announcement may be a second one.
        val root = rule.onAllNodes(isRoot())[0].performTouchInput { swipe(Offset(right - 40f, y), Offset(left + 40f, y)) }.fetchSemanticsNode().boundsInRoot
        rule.waitUntil(60_000) {
            // The test passes only when the next page's placeholder is centred within 1px of the
            // root's centre. This means the pager has settled on that page, not just scrolled it
            // partly into view.
            rule.onAllNodesWithText("Favorites is still in development").fetchSemanticsNodes().any { abs(it.boundsInRoot.center.x - root.center.x) < 1 }
        }
    }

    /** On a wide screen settings open in the pane beside the pager; back steps to the page that opened them, then closes. */
    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun wideScreenPaneStepsBackToItsOpenerThenCloses() {
        rule.onNodeWithContentDescription("Settings", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Accounts").performClick()
        waitFor("Not logged in")
        rule.waitForIdle()
        // The pane takes (1000 - 80) * 0.45 = 414dp at the right; the account screen's list starts 16dp into it.
        rule.onNodeWithText("AnimeTrack account").assertLeftPositionInRootIsEqualTo(1000.dp - 414.dp + 20.dp)
        rule.onNodeWithText("Not logged in").performClick()
        waitFor("Log in")
        // The first back returns from the login screen to the account screen in the pane, and the
        // second back closes the pane.
        pressBack()
        waitFor("AnimeTrack account")
        pressBack()
        rule.waitUntil(60_000) { rule.onAllNodesWithText("AnimeTrack account").fetchSemanticsNodes().isEmpty() }
        // The Accounts entry that opened the pane is still on screen after the pane closes.
        rule.onNodeWithText("Accounts").assertExists()
    }
}
