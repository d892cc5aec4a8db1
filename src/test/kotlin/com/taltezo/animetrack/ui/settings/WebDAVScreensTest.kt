/*
 * Drives the WebDAV settings screens in a Robolectric Compose activity against the in-JVM
 * StubServer, which setUp makes the saved WebDAV target. Helpers read the repository
 * synchronously, scroll to and click labelled nodes, and poll up to 60 seconds for text. Each test
 * acts through the UI, then checks status text, local data, the scheduled WorkManager job or the
 * uploaded backup.
 */
package com.taltezo.animetrack.ui.settings

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.taltezo.animetrack.data.backup.BackupManager
import com.taltezo.animetrack.data.sync.WebDAVAutoSyncManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.workManager
import java.util.concurrent.TimeUnit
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
class WebDAVScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val settings get() = AppContainer.settingsRepository
    private val repository get() = AppContainer.animeRepository

    @Before
    fun setUp() = runBlocking { settings.saveWebdavConfig(StubServer.start() + "/webdav/", "demo", "demo") }

    private fun all() = runBlocking { repository.getAllAnimes().first() }
    private fun titles() = all().map { it.title }.toSet()
    private fun add(vararg titles: String) = runBlocking { titles.forEach { repository.insertAnime(Anime(title = it)) } }
    private fun tap(text: String) {
        // Scroll first because the target may be off-screen; requiring a click action skips plain
        // labels that carry the same text.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text) and hasClickAction())
        rule.onNode(hasText(text) and hasClickAction()).performClick()
    }
    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(60_000) { shows(text) }
    private fun typePassword(text: String) = rule.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(text)

    @Test
    fun aWrongPasswordFailsTheConnectionTest() {
        rule.setContent { WebDAVSyncScreen(settings, {}, {}) }
        // Waiting for the saved username ensures the form has loaded before the password is
        // replaced.
        waitFor("demo")
        typePassword("wrong")
        tap("Test connection")
        waitFor("Failed")
        typePassword("demo")
        tap("Test connection")
        waitFor("Success")
    }

    @Test
    fun backUpThenRestoreByMergeAndByOverwrite() {
        add("Alpha", "Beta", "Gamma")
        rule.setContent { WebDAVSyncScreen(settings, {}, {}) }
        tap("ZIP")
        tap("Back up now")
        waitFor("Success")

        runBlocking { all().forEach { repository.deleteAnime(it) } }
        tap("Restore now")
        waitFor("Restored 3 of 3, 0 skipped")
        assertEquals(setOf("Alpha", "Beta", "Gamma"), titles())

        tap("Restore now")
        // A second merge finds all three already present and skips them. After Alpha is deleted
        // and Delta added, Overwrite must leave exactly the backed-up set, which brings Alpha back
        // and drops Delta.
        waitFor("Restored 0 of 3, 3 skipped")
        runBlocking { repository.deleteAnime(all().first { it.title == "Alpha" }) }
        add("Delta")
        tap("Overwrite")
        tap("Restore now")
        waitFor("Restored 3 of 3, 0 skipped")
        assertEquals(setOf("Alpha", "Beta", "Gamma"), titles())
    }

    @Test
    fun autoSyncSchedulesTheBackupAndBacksUpOnDataChange() {
        rule.setContent { WebDAVAutoSyncScreen(settings, {}) }
        tap("Auto backup")
        rule.waitUntil(60_000) { !shows("Turn on auto backup first") }
        tap("Scheduled")
        waitFor("Daily")
        tap("Daily")
        // singleOrNull stays null until one job exists under the unique name, so the wait below
        // polls until that job is scheduled every 24 hours (86,400,000 ms).
        val work = { workManager(rule.activity).getWorkInfosForUniqueWork(WebDAVAutoSyncManager.WORK_NAME).get().singleOrNull() }
        rule.waitUntil(60_000) { work()?.periodicityInfo?.repeatIntervalMillis == TimeUnit.HOURS.toMillis(24) }

        tap("On data change")
        // Wait for the toggle to persist so the insert below counts as a data change.
        rule.waitUntil(60_000) { runBlocking { settings.webdavAutoSyncOnDataChange.first() } }
        add("Omega")
        val client = runBlocking { BackupManager.client(settings) }!!
        // Any failure, such as the file not yet uploaded, reads as false, so this polls until the
        // uploaded JSON holds the new title.
        rule.waitUntil(60_000) { runCatching { "Omega" in client.download("AnimeTrack/animetrack_backup.json").decodeToString() }.getOrDefault(false) }
    }
}
