/*
 * Covers the Bilibili account screen against the stub server, plus two of its helpers called
 * directly. The first test turns on auto-sync and then launches MainActivity, whose start-up sync
 * adds the two watched items from the stub's follow list. It then opens the sync dialog, where the
 * remaining item, "Glass Orchard", starts selected. It toggles that item off and on, adds it,
 * checks each entry's episodes and status, and logs out. The second test checks progress-text
 * parsing and shows that a fetch without a login reports its error and resets every flag.
 */
package com.taltezo.animetrack.ui.settings

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.taltezo.animetrack.MainActivity
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.network.BilibiliFollowItem
import com.taltezo.animetrack.data.sync.BilibiliSyncManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.stubs.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BilibiliLoginScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun setUp() {
        StubServer.start()
    }

    /**
     * Polls for up to 60 seconds until some node has exactly this text.
     */
    private fun waitFor(text: String) = rule.waitUntil(60_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInAutoSyncAtStartThenPickTheUnwatchedOneAndLogOut() {
        rule.showAccounts()
        rule.onNodeWithText("Import your Bilibili follow list").performClick()
        waitFor("Sync list")
        // Taps the screen's single toggleable node, and the wait below requires this tap to turn
        // the stored auto-sync flag on.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(60_000) { runBlocking { BilibiliAuthManager(rule.activity).autoSync.first() } }
        // A start adds the two watched items.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(60_000) { runBlocking { AppContainer.animeRepository.getAllAnimes().first() }.size == 2 }
        }
        rule.onNodeWithText("Sync list").performClick()
        // The dialog opens with the one item that is not yet in the library already selected.
        waitFor("1 selected")
        // Each tap toggles the item, so the count drops to 0 here, and the next tap selects it
        // again before adding.
        rule.onNodeWithText("Glass Orchard").performClick()
        waitFor("0 selected")
        rule.onNodeWithText("Glass Orchard").performClick()
        rule.onNodeWithText("Add selected").performClick()
        waitFor("Synced 1 anime")
        val library = runBlocking { AppContainer.animeRepository.getAllAnimes().first() }.associateBy { it.title }
        // Watched progress sets the episode count, with 4 episodes giving WATCHING and 12 giving
        // COMPLETED, while the newly added item starts at 0 with PLAN_TO_WATCH.
        assertEquals(4 to AnimeStatus.WATCHING, library.getValue("Paper Harbor").let { it.watchedEpisodes to it.status })
        assertEquals(12 to AnimeStatus.COMPLETED, library.getValue("Moonlit Tram").let { it.watchedEpisodes to it.status })
        assertEquals(0 to AnimeStatus.PLAN_TO_WATCH, library.getValue("Glass Orchard").let { it.watchedEpisodes to it.status })
        rule.onNodeWithText("Log out").performClick()
        waitFor("Import your Bilibili follow list")
        // Sets the stored auto-sync flag back to false before the test ends.
        runBlocking { setAutoSync(BilibiliAuthManager(rule.activity), false) }
    }

    @Test
    fun progressTextGivesTheEpisodeReachedAndAFailedFetchIsReported() = runBlocking {
        // The pair is the episode reached and the time within it in seconds, for example 12:34
        // gives 12 × 60 + 34 = 754.
        assertEquals(3 to 754, BilibiliSyncManager.parseProgressToWatchedEpisodes("看到第3话 12:34"))
        // Text that holds no episode or time gives 0 to 0.
        assertEquals(0 to 0, BilibiliSyncManager.parseProgressToWatchedEpisodes("尚未观看"))

        val syncing = mutableStateOf(true)
        val result = mutableStateOf<String?>(null)
        val success = mutableStateOf(true)
        val items = mutableStateOf(emptyList<BilibiliFollowItem>())
        val dialog = mutableStateOf(false)
        // The same items state fills both list parameters, and without a Bilibili login the fetch
        // fails before any list arrives.
        fetchAndSyncFollowList(
            BilibiliSyncManager(rule.activity), rule.activity, syncing, result, success,
            items, items, mutableStateOf(emptySet()), dialog,
        )
        assertEquals("Sync failed: Not logged in to Bilibili", result.value)
        // After a failure the syncing, success and dialog states all end up false.
        assertEquals(listOf(false, false, false), listOf(syncing.value, success.value, dialog.value))
    }
}
