/*
 * Tests Bangumi linking and two-way sync on the account screens against the stub server.
 * showAccounts hosts the app's shared navigation destinations inside a SharedTransitionLayout,
 * starting at "login", so buttons move between screens as in the app. One test links the account,
 * pushes a local entry, pulls a remote one and logs out. The other pushes with no login and reads
 * the error.
 */
package com.taltezo.animetrack.ui.settings

import androidx.activity.ComponentActivity
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.ui.navigation.sharedDestinations
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Accounts and the screens it opens, joined as in the app. */
@OptIn(ExperimentalSharedTransitionApi::class)
internal fun ComposeContentTestRule.showAccounts() = setContent {
    val nav = rememberNavController()
    // Navigation requests from the destinations go straight to this controller.
    SharedTransitionLayout { NavHost(nav, "login") { sharedDestinations(AppContainer.settingsRepository, this@SharedTransitionLayout, nav, { nav.navigate(it) }) } }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BangumiAccountTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun setUp() {
        StubServer.start()
    }

    /**
     * Matches only the whole text of a node, not a substring.
     */
    private fun waitFor(text: String) = rule.waitUntil(60_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun linkBangumiPushTheLibraryThenPullTheCollection() {
        // A local entry with Bangumi id 101 and 3 of 12 episodes watched.
        runBlocking { AppContainer.animeRepository.insertAnime(Anime(title = "星空接力", totalEpisodes = 12, watchedEpisodes = 3, status = AnimeStatus.WATCHING, bangumiId = 101)) }
        rule.showAccounts()
        rule.onNodeWithText("Sync your collection with Bangumi").performClick()
        // The stub account "tester" shows once linking is done.
        waitFor("tester")
        rule.onNodeWithText("Push to Bangumi").performClick()
        waitFor("Push complete")
        val remote = StubServer.data.getAsJsonObject("bangumi").getAsJsonObject("users").getAsJsonObject("tester")
            .getAsJsonArray("collections").map { it.asJsonObject }.first { it["subject_id"].asInt == 101 }
        // The push wrote 3 watched episodes and type 3, for the WATCHING entry, into the stub's
        // collection for subject 101.
        assertEquals(3 to 3, remote["ep_status"].asInt to remote["type"].asInt)

        rule.onNodeWithText("Pull from Bangumi").performClick()
        waitFor("Pull complete")
        // Pulling adds subject 205 from the stub collection, with 5 episodes watched and the
        // status WATCHING.
        val pulled = runBlocking { AppContainer.animeRepository.getAnimeByBangumiId(205) }!!
        assertEquals(5 to AnimeStatus.WATCHING, pulled.watchedEpisodes to pulled.status)
        rule.onNodeWithText("Log out").performClick()
        // Logging out returns to the link prompt.
        waitFor("Sync your collection with Bangumi")
    }

    @Test
    fun aPushWithoutALoginNamesTheAnimeThatFailed() {
        runBlocking { AppContainer.animeRepository.insertAnime(Anime(title = "灯笼厨房", bangumiId = 205)) }
        // The screen is shown alone with no login, so the push fails for this entry.
        rule.setContent { BangumiAccountScreen(onBack = {}) }
        rule.onNodeWithText("Push to Bangumi").performClick()
        // The error names the title of the entry that failed.
        waitFor("Sync failed: 灯笼厨房")
    }
}
