/*
 * Tests the schedule screen with real repository data, along with the link between its weekday
 * pager and ScheduleViewModel. The first test inserts shows for today and tomorrow plus an ended
 * one. It then checks the selected tab, the hidden ended show, the drawn cover, the click callback
 * and a left swipe. The second test drives ScheduleWeekdayCollector with a bare pager held in mid
 * scroll. It shows that a page change updates the selected weekday only once the pager is at rest.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsSelected
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.ui.home.centrePixel
import com.taltezo.animetrack.util.getCurrentWeekday
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScheduleScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The tab labels in weekday order; a 1-based weekday w is found at days[w - 1].
     */
    private val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

    @Test
    fun todayIsSelectedAndSwipingShowsTheNextDay() {
        StubServer.start()
        val today = getCurrentWeekday()
        // Wraps the 1-based weekday, so a today of 7, Sunday, gives a tomorrow of 1, Monday.
        val tomorrow = today % 7 + 1
        val ids = runBlocking {
            listOf(
                AppContainer.animeRepository.insertAnime(Anime(title = "Today show", airWeekday = today, coverUrl = StubServer.url("/covers/bgm-101.png"))),
                AppContainer.animeRepository.insertAnime(Anime(title = "Tomorrow show", airWeekday = tomorrow)),
                AppContainer.animeRepository.insertAnime(Anime(title = "Ended show", airWeekday = today, isFinished = true)),
            )
        }
        var opened = -1
        rule.setContent { ScheduleScreen(onAnimeClick = { opened = it }) }
        rule.waitUntil(60_000) { rule.onAllNodesWithText("Today show").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(days[today - 1]).assertIsSelected()
        // Finished shows are kept off the schedule even on their air day.
        rule.onNodeWithText("Ended show").assertDoesNotExist()
        val cover = rule.onNode(hasContentDescription("Today show"), useUnmergedTree = true)
        // Same pixel check as on the home screen: the cover must be drawn at the centre of the
        // node described as "Today show".
        rule.waitUntil(60_000) { centrePixel(rule.activity, cover) == "bgm-101.png".hashCode() or 0xFF404040.toInt() }
        rule.onNodeWithText("Today show").performClick()
        // The callback receives the inserted row id.
        assertEquals(ids[0].toInt(), opened)
        // One swipe left moves to the next day's page and selects its tab.
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.waitForIdle()
        rule.onNodeWithText("Tomorrow show").assertExists()
        rule.onNodeWithText(days[tomorrow - 1]).assertIsSelected()
    }

    @Test
    fun weekdayIsSelectedOnlyWhenThePagerIsAtRest() {
        val viewModel = ScheduleViewModel(AppContainer.animeRepository)
        // selectedWeekday is 0-based, as the later check against getCurrentWeekday() - 1 shows.
        // Adding three modulo 7 always gives a different day, so a value of 5 gives 1.
        val other = (viewModel.selectedWeekday.value + 3) % 7
        lateinit var pager: PagerState
        lateinit var scope: CoroutineScope
        rule.setContent {
            pager = rememberPagerState { 7 }
            scope = rememberCoroutineScope()
            HorizontalPager(pager) { Text("page $it") }
        }
        val collector = ScheduleWeekdayCollector(pager, viewModel)
        // A scroll that waits until it is cancelled keeps the pager scrolling, as if a user were
        // mid swipe.
        val hold = rule.runOnIdle { scope.launch { pager.scroll { awaitCancellation() } } }
        rule.waitForIdle()
        runBlocking { collector.emit(other) }
        // While the pager scrolls, the emitted page is ignored and today stays selected.
        assertEquals(getCurrentWeekday() - 1, viewModel.selectedWeekday.value)
        hold.cancel()
        rule.waitForIdle()
        runBlocking { collector.emit(other) }
        // Once the hold is cancelled and the pager rests, the same page is applied.
        assertEquals(other, viewModel.selectedWeekday.value)
    }
}
