/*
 * Round-trips the library through a Markdown export and import on the data screen. Three entries
 * are inserted and exported to a cache file, with answerPicker answering the system file picker.
 * One entry is then deleted and the same file is imported. The preview must count two duplicates
 * and one new entry, and the import must restore all three with their statuses. Afterwards,
 * background work fills in the stub's Bangumi cover and summary for the restored title.
 */
package com.taltezo.animetrack.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.stubs.StubServer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DataManageScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * A getter, so each use reads AppContainer's current repository.
     */
    private val repository get() = AppContainer.animeRepository
    private fun all() = runBlocking { repository.getAllAnimes().first() }
    /**
     * Requires a clickable node, so that plain text with the same label is not matched.
     */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Matches substrings, so a count can be found inside a longer preview message.
     */
    private fun waitFor(text: String) = rule.waitUntil(60_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for the screen to launch an activity for a result and takes that request. It lets
     * Robolectric write to the file's URI, then returns RESULT_OK with the file URI on the UI
     * thread.
     */
    private fun answerPicker(file: File) {
        val activity = shadowOf(rule.activity)
        // peek leaves the request in the queue, and the nextStartedActivityForResult read below
        // removes it.
        rule.waitUntil(60_000) { activity.peekNextStartedActivityForResult() != null }
        val request = activity.nextStartedActivityForResult
        // Robolectric cannot write through a file descriptor.
        shadowOf(rule.activity.contentResolver).registerOutputStreamSupplier(Uri.fromFile(file)) { file.outputStream() }
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
    }

    @Test
    fun exportThenImportPreviewsDuplicatesAndAddsOnlyTheMissingOne() {
        StubServer.start()
        val three = listOf("Alpha" to AnimeStatus.WATCHING, "Gamma" to AnimeStatus.DROPPED, "Lantern Kitchen" to AnimeStatus.COMPLETED)
        runBlocking { three.forEach { repository.insertAnime(Anime(title = it.first, status = it.second)) } }
        rule.setContent { DataManageScreen(AppContainer.settingsRepository, {}, {}) }
        val file = File(rule.activity.cacheDir, "export.md")
        tap("Export data")
        answerPicker(file)
        // The export runs asynchronously, so a non-empty file shows it has been written.
        rule.waitUntil(60_000) { file.length() > 0 }

        // Deleting Lantern Kitchen leaves it as the only entry the import will add.
        runBlocking { repository.deleteAnime(all().first { it.title == "Lantern Kitchen" }) }
        tap("Import Markdown")
        tap("Select file")
        answerPicker(file)
        waitFor("2 already in your list")
        waitFor("1 anime will be imported")
        tap("Import")
        rule.waitUntil(60_000) { all().size == 3 }
        // The expected list is already in title order (Alpha, Gamma, Lantern Kitchen), so it
        // matches the sorted library.
        assertEquals(three, all().map { it.title to it.status }.sortedBy { it.first })
        // The imported title that Bangumi knows gets its cover and summary in the background.
        rule.waitUntil(60_000) { all().any { it.summary == "A cook opens a night diner." && it.coverUrl?.startsWith("/") == true } }
    }
}
