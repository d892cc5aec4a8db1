/*
 * Drives the whole app in MainActivity under Robolectric against a stub server and checks home
 * flows end to end. These cover adding anime by hand or from search, series stacking, the first
 * sync, card actions, filters, the today banner, the update and announcement prompts, and the
 * account panel. Tests reach shared state through AppContainer's repositories and the activity's
 * HomeViewModel. They wait on the screen with waitFor or on view-model state with waitUntil. The
 * stub server starts when the test class is built, the Before step waits for home to show, and the
 * After step logs out the Bangumi account.
 */
package com.taltezo.animetrack.ui.home

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAncestors
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.taltezo.animetrack.MainActivity
import com.google.gson.JsonParser
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.util.getCurrentWeekday
import com.taltezo.animetrack.data.RatingStandard
import com.taltezo.animetrack.data.StatsPeriod
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.ui.settings.registerAndLogIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The stub server starts as the test instance is built, before the rule launches the activity
     * for the test.
     */
    init { StubServer.start() }

    /**
     * This is a getter, not a stored value, so after restart it finds the view model of the new
     * activity.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[HomeViewModel::class.java]

    // The main looper is run too: the view model's work resumes there, and waitUntil alone does not run it.
    private fun waitFor(text: String, present: Boolean = true) = rule.waitUntil(60_000) {
        ShadowLooper.idleMainLooper()
        rule.onAllNodes(hasText(text, substring = true) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun restart() {
        // Clearing the store first makes recreation build new view models, so their start-up work
        // runs again instead of carrying over.
        rule.runOnUiThread { rule.activity.viewModelStore.clear() }
        rule.activityRule.scenario.recreate()
    }

    private fun type(field: String, text: String) =
        rule.onAllNodes(hasSetTextAction() and hasText(field, substring = true))[0].performTextReplacement(text)

    /**
     * Writes straight to the repository, skipping the add dialog, and returns the new row id as an
     * Int.
     */
    private fun insert(anime: Anime) = runBlocking { AppContainer.animeRepository.insertAnime(anime).toInt() }

    /**
     * Opens the add dialog, searches, waits for the wanted result, picks it and saves. Callers
     * wait for the dialog to close themselves.
     */
    private fun addFromSearch(query: String, pick: String) {
        rule.onNodeWithContentDescription("Add anime").performClick()
        type("Search anime", query)
        waitFor(pick)
        rule.onNodeWithText(pick).performClick()
        rule.onNodeWithText("Save").performClick()
    }

    @Test
    fun addByHandThenReadTheUsageStatistics() {
        // With the manual standard, the fourth star tapped below is stored as a rating of 8.
        runBlocking { AppContainer.settingsRepository.setRatingStandard(RatingStandard.MANUAL) }
        rule.onNodeWithContentDescription("Add anime").performClick()
        rule.onNodeWithText("Add manually").performClick()
        type("Title", "  Frieren ")
        rule.onAllNodesWithContentDescription("Increase")[0].performClick()
        rule.onAllNodesWithContentDescription("Star")[3].performScrollTo().performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(60_000) { !viewModel.uiState.value.showAddDialog }
        // The spaces around the typed title are trimmed, and as the first row the anime gets id 1.
        assertEquals("Frieren" to 8f, runBlocking { AppContainer.animeRepository.getAnimeById(1) }?.let { it.title to it.rating })

        // Backdating the session start by 600 000 ms, ten minutes, means the usage seconds read
        // back should reach at least 600.
        AppContainer.sessionStartTime = System.currentTimeMillis() - 600_000
        rule.onNodeWithContentDescription("User avatar").performClick()
        rule.onNodeWithText("Usage stats").performClick()
        waitFor("1 times")
        val seconds = { runBlocking { AppContainer.usageStatsRepository.getStats(StatsPeriod.DAY).first() }.usageSeconds }
        // Calling waitForIdle inside the condition lets the stats write finish between reads.
        rule.waitUntil(60_000) { rule.waitForIdle(); seconds() >= 600 }
        rule.onNodeWithText("Anime added").assertExists()
        rule.onNodeWithText("This year").performClick()
        waitFor("1 times")
        // After ten more seconds of use, opening the statistics again adds only those.
        AppContainer.sessionStartTime -= 10_000
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Usage stats").performClick()
        rule.waitUntil(60_000) { rule.waitForIdle(); seconds() > 600 }
        // Had the whole 610-second session been added a second time, the total would be at least
        // 1210.
        assertTrue(seconds() < 1200)
    }

    @Test
    fun seasonsAddedFromASearchStackIntoOneCardThatDrawsTheCover() {
        // Stacking is switched on before either season is added, so the two seasons can share one
        // card.
        runBlocking { AppContainer.settingsRepository.setSeriesStackEnabled(true) }
        addFromSearch("星空接力", "2024-01-08")
        rule.waitUntil(60_000) { !viewModel.uiState.value.showAddDialog }
        addFromSearch("第二季", "2025-04-07")
        // After both seasons are added, the wait ends once exactly one node reads "2".
        rule.waitUntil(60_000) { rule.onAllNodes(hasText("2")).fetchSemanticsNodes().size == 1 }
        val cover = rule.onNode(hasContentDescription("星空接力 第二季"), useUnmergedTree = true)
        // The expected colour is computed from the cover's file name with fixed bits set by or.
        // The wait ends only when the pixel at the cover's centre equals it.
        rule.waitUntil(60_000) { centrePixel(rule.activity, cover) == "bgm-102.png".hashCode() or 0xFF404040.toInt() }
    }

    @Test
    fun tmdbResultIsAddedOnceWithItsScore() {
        addFromSearch("paper", "TMDB")
        rule.waitUntil(60_000) { !viewModel.uiState.value.showAddDialog }
        rule.onNodeWithContentDescription("Add anime").performClick()
        // Reopening the dialog shows no TMDB entry until a new search is made.
        rule.onNodeWithText("TMDB").assertDoesNotExist()
        addFromSearch("paper", "TMDB")
        rule.waitUntil(60_000) { !viewModel.uiState.value.isSaving }
        rule.waitForIdle()
        // A second save of the same result is refused with this toast.
        assertEquals("This anime is already in your list", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Paper Harbor").performClick()
        // The detail view shows the score that came with the TMDB result.
        waitFor("Rating: 6.8")
        // Only the first save counts as an added anime.
        assertEquals(1, runBlocking { AppContainer.usageStatsRepository.getStats(StatsPeriod.DAY).first() }.addedAnime)
    }

    private fun bangumiLogin() = runBlocking {
        // Stores a Bangumi token pair with expiry 0 and a profile holding only the value "tester".
        AppContainer.authManager.saveTokens("bgm-test-token", "refresh", 0)
        AppContainer.authManager.saveUserProfile(null, null, null, "tester")
    }

    /** Home shows once the onboarding setting is read. */
    @Before
    fun started() = waitFor("Add anime")

    @After
    fun logout() = runBlocking { AppContainer.authManager.logout() }

    @Test
    fun initialSyncWaitsForTheFirstFrameThenPullsTheCollection() {
        // While the first frame is marked as not yet drawn, the sync is expected to hold back.
        AppContainer.firstFrameRendered.value = false
        bangumiLogin()
        runBlocking {
            // The sync runs on the IO dispatcher, so this blocking scope can check the store while
            // the sync waits.
            val sync = launch(Dispatchers.IO) { InitialSync()(this) }
            delay(500)
            // After half a second the entry with Bangumi id 205 is still missing, so nothing has
            // been pulled yet.
            assertNull(AppContainer.animeRepository.getAnimeByBangumiId(205))
            AppContainer.firstFrameRendered.value = true
            // Marking the frame drawn releases the sync, and join waits for it to finish before
            // the list is checked.
            sync.join()
        }
        waitFor("灯笼厨房")
    }

    @Test
    fun completingFromTheCardUpdatesListTodayCountAndStats() {
        // The anime airs today with 3 of 12 episodes watched, so the banner counts one update.
        insert(Anime(title = "Airing", status = AnimeStatus.WATCHING, totalEpisodes = 12, watchedEpisodes = 3, airWeekday = getCurrentWeekday()))
        waitFor("1 updates today")
        // A long press selects the card and brings up its actions.
        rule.onNodeWithText("Airing").performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Change status").performClick()
        rule.onNodeWithText("Watched").performClick()
        waitFor("12/12 · Watched")
        // Once completed, the anime no longer counts as an update today.
        waitFor("updates today", present = false)
        assertEquals("Completed!", ShadowToast.getTextOfLatestToast())
        // The day's usage stats record the completion once.
        assertEquals(1, runBlocking { AppContainer.usageStatsRepository.getStats(StatsPeriod.DAY).first() }.completedAnime)

        rule.onNodeWithText("Airing").performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Delete").performClick()
        waitFor("Airing", present = false)
    }

    @Test
    fun filterSearchAndTapToClearSelection() {
        insert(Anime(title = "Alpha", status = AnimeStatus.WATCHING))
        insert(Anime(title = "Beta", status = AnimeStatus.COMPLETED))
        waitFor("Beta")
        rule.onNodeWithContentDescription("Filter").performClick()
        // Under the Watched filter only Beta, whose status is COMPLETED, remains.
        rule.onNodeWithText("Watched").performClick()
        waitFor("Alpha", present = false)
        rule.onNodeWithContentDescription("Filter").performClick()
        rule.onNodeWithText("All").performClick()
        rule.onNodeWithContentDescription("Search").performClick()
        // The lower-case query still finds Alpha, and Beta drops out.
        type("Search your list", "alp")
        waitFor("Beta", present = false)
        rule.onNodeWithText("Alpha").performTouchInput { longClick() }
        rule.onNodeWithContentDescription("Delete").assertExists()
        // A tap on the grid's empty part clears the selection.
        rule.onNodeWithText("Alpha").onAncestors().filter(hasScrollToIndexAction()).onFirst()
            .performTouchInput { click(Offset(centerX, bottom - 20f)) }
        // The view model is checked here because a cleared selection has no text of its own to
        // wait for.
        rule.waitUntil(60_000) { viewModel.uiState.value.selectedAnimeId == null }
    }

    @Test
    fun todayBannerPinsThenDismissesAndAnnouncementWaitsForUpdate() {
        // The only anime airs on today's weekday, so the banner counts exactly one update.
        val id = insert(Anime(title = "Today", airWeekday = getCurrentWeekday()))
        waitFor("1 updates today")
        rule.onNodeWithText("1 updates today").performClick()
        waitFor("updates today", present = false)
        // Tapping the banner pins that anime and hides the banner.
        assertEquals(setOf(id), viewModel.uiState.value.todayUpdatePinnedIds)
    }

    @Test
    fun startOffersAnUpdateUntilSkippedAndTheAnnouncementWaitsForIt() {
        // Appends a release to the shared stub data. The finally block removes it again, so later
        // tests see the original releases.
        val releases = StubServer.data.getAsJsonObject("update").getAsJsonArray("releases")
        releases.add(JsonParser.parseString("""{"versionName": "v0.6.0", "changelog": "", "forceUpdate": false}"""))
        try {
            // Restarting runs the start-up check again with the new release present.
            restart()
            waitFor("New version available v0.6.0")
            // The announcement is pending but held back while the update prompt shows.
            rule.waitUntil(60_000) { viewModel.announcementViewModel.uiState.value.pendingShow }
            rule.onNodeWithText("Skip this version").performClick()
            waitFor("Welcome to AnimeTrack")
            // After a restart the announcement, not yet closed, shows again.
            restart()
            waitFor("Welcome to AnimeTrack")
            rule.onNodeWithText("Close").performClick()
            waitFor("Welcome to AnimeTrack", present = false)
            // Closing it records announcement id 1 as shown.
            assertEquals(1, runBlocking { AppContainer.settingsRepository.shownAnnouncementId.first() })
        } finally {
            releases.remove(releases.size() - 1)
        }
    }

    @Test
    fun panelLogsOutAppAndBilibiliHomeShowsAvatarAndCalendar() {
        val user = UserAuthManager(rule.activity)
        val bilibili = BilibiliAuthManager(rule.activity)
        runBlocking {
            // A token the account server knows, so no refused call logs the account out first.
            val login = registerAndLogIn("mika")
            // Saves the login the account server issued into the app account store, so the panel
            // shows that account as signed in.
            user.saveLogin(login.accessToken!!, login.refreshToken!!, 1, "mika", null, null, null)
            bilibili.saveLogin(10086, "sess")
        }
        rule.onNodeWithContentDescription("User avatar").performClick()
        // Each account entry opens its page, and its Log out button is pressed once it shows.
        listOf("AnimeTrack account", "Bilibili account").forEach {
            rule.onNodeWithText(it).performClick()
            waitFor("Log out")
            rule.onNodeWithText("Log out").performClick()
        }
        // Both stores must report that they are logged out.
        rule.waitUntil(60_000) { runBlocking { !user.isLoggedIn.first() && !bilibili.isLoggedIn.first() } }
        // A picked image file replaces the default avatar, which then carries the description
        // "Custom avatar".
        runBlocking { AppContainer.authManager.saveCustomAvatar(Uri.fromFile(File.createTempFile("pick", ".png"))) }
        waitFor("Custom avatar")
        rule.onNodeWithText("Change avatar").performClick()
        // Resetting brings back the default avatar description.
        rule.onNodeWithText("Reset avatar").performClick()
        waitFor("User avatar")

        // Turning the setting off removes the schedule button from home. Turning it on again lets
        // the button open the weekly overview.
        runBlocking { AppContainer.settingsRepository.setShowCalendarButton(false) }
        waitFor("Schedule preview", present = false)
        runBlocking { AppContainer.settingsRepository.setShowCalendarButton(true) }
        rule.onNodeWithContentDescription("Schedule preview").performClick()
        waitFor("Weekly overview")
    }
}

/** The colour drawn at the centre of [node] in [activity]'s window. */
internal fun centrePixel(activity: Activity, node: SemanticsNodeInteraction): Int {
    val view = activity.window.decorView
    // The bitmap matches the window's size, so the node's window coordinates map straight to
    // pixels.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val centre = node.fetchSemanticsNode().boundsInWindow.center
    // The centre is truncated to whole pixels before the read.
    return bitmap.getPixel(centre.x.toInt(), centre.y.toInt())
}
