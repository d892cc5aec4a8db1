/*
 * Runs MainActivity on a launch that opens on onboarding and walks its pages with Next or Skip.
 * Both tests end by pressing Get started. They then wait for the main pages and read the stored
 * onboarding flag straight from the repository, which must be true.
 */
package com.taltezo.animetrack.ui.onboarding

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.taltezo.animetrack.AnimeTrackApplication
import com.taltezo.animetrack.MainActivity
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.flow.first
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
@Config(application = AnimeTrackApplication::class)
class OnboardingTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Shared ending of both tests: start, wait for the Home tab, then check the flag.
     */
    private fun finishAndCheckMainPages() {
        rule.onNodeWithText("Get started").performClick()
        // The setting is written off the main thread; the main pages follow once it is read back.
        rule.waitUntil(60_000) { rule.onAllNodesWithContentDescription("Home").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { AppContainer.settingsRepository.onboardingCompleted.first() })
    }

    /** The onboarding shows once its setting is read. */
    @Before
    fun started() = rule.waitUntil(60_000) { rule.onAllNodesWithText("Welcome to AnimeTrack").fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun nextWalksEveryPageThenStartFinishes() {
        rule.onNodeWithText("Welcome to AnimeTrack").assertExists()
        // Three Next taps reach the last page, whose title is Sync your list.
        for (title in listOf("Track your progress", "Never miss an episode", "Sync your list")) {
            rule.onNodeWithText("Next").performClick()
            rule.onNodeWithText(title).assertExists()
        }
        // The last page offers no Skip.
        rule.onNodeWithText("Skip").assertDoesNotExist()
        finishAndCheckMainPages()
    }

    @Test
    fun skipJumpsToTheLastPage() {
        rule.onNodeWithText("Skip").performClick()
        // Skip lands on the same last page that three Next taps reach.
        rule.onNodeWithText("Sync your list").assertExists()
        finishAndCheckMainPages()
    }
}
