/*
 * Drives the update-notification settings screen, its daily WorkManager job and
 * UpdateNotificationWorker under Robolectric. Tests insert anime with an airWeekday and change
 * settings, either through the screen or the settings repository. They then run the worker once by
 * hand and count the notifications posted to the shadow NotificationManager. Scheduling is checked
 * through the unique work named UpdateNotificationManager.WORK_NAME, whose enqueued entry carries
 * the next run time. Both the preset path and the time-picker path are expected to store the same
 * hour, minute and schedule.
 */
package com.taltezo.animetrack.data.notification

import android.app.Application
import android.app.NotificationManager
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.ui.settings.PresetTime
import com.taltezo.animetrack.ui.settings.UpdateNotificationScreen
import com.taltezo.animetrack.ui.settings.applyPresetTime
import com.taltezo.animetrack.ui.settings.saveTimePickerTime
import com.taltezo.animetrack.util.getCurrentWeekday
import com.taltezo.animetrack.workManager
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateNotificationTest {
    @get:Rule
    val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val settings = AppContainer.settingsRepository
    /**
     * A getter, so each read returns the list of notifications posted so far, not a snapshot.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Runs the worker as a one-off request, separate from the daily schedule, and blocks until it
     * has finished.
     */
    private fun runWorker() {
        val request = OneTimeWorkRequestBuilder<UpdateNotificationWorker>().build()
        // result.get() waits until the enqueue itself is done before polling starts.
        workManager(context).enqueue(request).result.get()
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 20 ms and fails the test after 60 seconds. Idling the main looper on each
        // pass lets anything the work queued there run.
        while (workManager(context).getWorkInfoById(request.id).get()?.state?.isFinished != true) {
            assertTrue(System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Returns every entry under the unique name, including cancelled ones, so callers filter by
     * state.
     */
    private fun dailyWork() = workManager(context).getWorkInfosForUniqueWork(UpdateNotificationManager.WORK_NAME).get()

    /**
     * The weekday defaults to today's, so these titles count as airing today.
     */
    private fun insertAiring(vararg titles: String, weekday: Int = getCurrentWeekday()) = runBlocking {
        titles.forEach { AppContainer.animeRepository.insertAnime(Anime(title = it, airWeekday = weekday)) }
    }

    /**
     * Retries the condition for up to 60 seconds while Compose keeps running.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(60_000) { condition() }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun switchOnAtTimeNotifiesWhatAirsTodayAndSwitchOffCancels() {
        // Grants the notification permission so the worker can post in this test.
        shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        insertAiring("Airing One", "Airing Two")
        // getCurrentWeekday() % 7 + 1 is the next day, wrapping 7 to 1 (for example 3 gives 4 and
        // 7 gives 1), so this title never airs today.
        insertAiring("Other Day", weekday = getCurrentWeekday() % 7 + 1)
        compose.setContent { UpdateNotificationScreen(settings) {} }
        // Turning the switch on shows the time options. The custom one shows the current time,
        // 20:00 before the change.
        compose.onNodeWithText("Anime updates").performClick()
        waitForText("Custom (20:00)")
        compose.onNodeWithText("Custom (20:00)").performClick()
        waitForText("Select time")
        // The picker's dial is reached by content description: first the hour, then, once the dial
        // switches, the minutes.
        compose.onNodeWithContentDescription("21 hours").performClick()
        waitFor { compose.onAllNodesWithContentDescription("30 minutes").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("30 minutes").performClick()
        compose.onNodeWithText("OK").performClick()
        waitForText("Custom (21:30)")
        // Converts the next run time to a local hour and minute for comparison.
        fun hourAndMinute(work: WorkInfo) = Calendar.getInstance().apply { timeInMillis = work.nextScheduleTimeMillis }
            .let { it.get(Calendar.HOUR_OF_DAY) to it.get(Calendar.MINUTE) }
        // The picker stores the time before it reschedules, so the 20:00 work may still be the enqueued one for a moment.
        waitFor { dailyWork().any { it.state == WorkInfo.State.ENQUEUED && hourAndMinute(it) == 21 to 30 } }
        // Once the wait passes, exactly one entry is still enqueued, and it runs at 21:30.
        assertEquals(21 to 30, hourAndMinute(dailyWork().single { it.state == WorkInfo.State.ENQUEUED }))

        runWorker()
        // One notification lists both of today's titles and leaves out the other day's.
        assertEquals(1, notifications.size)
        val text = notifications[0].extras.getCharSequence("android.text").toString()
        assertTrue(text, "Airing One" in text && "Airing Two" in text && "Other Day" !in text)

        // A second click turns the switch off. The stored flag turns false and every daily entry
        // ends up cancelled.
        compose.onNodeWithText("Anime updates").performClick()
        waitFor { runBlocking { !settings.updateNotificationEnabled.first() } }
        waitFor { dailyWork().all { it.state == WorkInfo.State.CANCELLED } }
        // Clearing the earlier notification means a count of 0 after the rerun shows the disabled
        // worker posted nothing.
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        runWorker()
        assertEquals(0, notifications.size)
    }

    @Test
    fun workerPostsNothingWhenDisabledOrNothingAirsToday() {
        // Runs before any setting is turned on in this test, so the worker finds the notification
        // setting off and posts nothing.
        insertAiring("Airing")
        runWorker()
        assertEquals(0, notifications.size)

        runBlocking { settings.setUpdateNotificationEnabled(true) }
        insertAiring("Tomorrow", weekday = getCurrentWeekday() % 7 + 1)
        // The list comes newest first, so last() is the earliest row, Airing. Only Tomorrow is
        // left, and it does not air today.
        runBlocking { AppContainer.animeRepository.deleteAnime(AppContainer.animeRepository.getAllAnimes().first().last()) }
        runWorker()
        assertEquals(0, notifications.size)
    }

    @Test
    fun presetAndPickerWriteTheSameSettings() = runBlocking {
        // The scope is built from this runBlocking's context, so any coroutines the two helpers
        // launch belong to it.
        val scope = CoroutineScope(coroutineContext)
        // Passed as the helpers require. It stays false throughout.
        val loggedOut = mutableStateOf(false)
        // Returns the stored hour, the stored minute and the next run time in whole minutes.
        // single() also asserts that exactly one entry is enqueued.
        fun stored() = runBlocking {
            val next = dailyWork().single { it.state == WorkInfo.State.ENQUEUED }.nextScheduleTimeMillis
            listOf(settings.updateNotificationHour.first(), settings.updateNotificationMinute.first(), next / 60_000)
        }
        applyPresetTime(settings, PresetTime(7, 15, "7:15"), context, scope, loggedOut)
        val fromPreset = stored()
        // Resetting to 20:00 in between makes the picker's write a real change rather than a
        // no-op.
        settings.setUpdateNotificationHour(20)
        settings.setUpdateNotificationMinute(0)
        saveTimePickerTime(settings, TimePickerState(7, 15, true), context, scope, loggedOut)
        // Both paths give the same stored values and the same scheduled minute. For example, 7 and
        // 15 plus the run time in minutes.
        assertEquals(fromPreset, stored())
        assertEquals(listOf(7, 15), fromPreset.take(2))
    }
}
