/*
 * Drives AnimeDetailScreen through the Compose test APIs under Robolectric native graphics. It
 * covers progress, notes and finish date edits; fetching a summary and taking a picked search
 * result; the share button and air date editing; and saving the cover to the gallery. Each test
 * inserts a row through open, which sets the screen in the light MONO_BLACK theme and waits for
 * the title. The test then acts on nodes found by text or content description, and checks either
 * the UI or the row read fresh by stored.
 */
package com.taltezo.animetrack.ui.detail

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.ui.theme.AnimeTrackTheme
import com.taltezo.animetrack.ui.theme.ThemePreset
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalSharedTransitionApi::class)
class AnimeDetailScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val repository = AppContainer.animeRepository

    /** Opens the detail of [anime] as the app's navigation does. */
    private fun open(anime: Anime): Int {
        // insertAnime returns the new row id as a Long.
        val id = runBlocking { repository.insertAnime(anime) }.toInt()
        rule.setContent {
            AnimeTrackTheme(ThemeMode.LIGHT, ThemePreset.MONO_BLACK) {
                AnimeDetailScreen(id, anime.coverUrl, {}, {}, false, null, null)
            }
        }
        waitFor(anime.title)
        return id
    }

    /** Waits with the main looper idled, as the app's work resumes on it. */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(60_000) {
        rule.waitForIdle()
        condition()
    }

    /**
     * The substring match lets a node whose text merely contains the target count.
     */
    private fun waitFor(text: String) = waitUntil {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Reads the row fresh on each call. The !! fails the test if the row is gone.
     */
    private fun stored(id: Int) = runBlocking { repository.getAnimeById(id)!! }

    @Test
    fun editsProgressNotesAndFinishDate() {
        val id = open(Anime(title = "Frieren", totalEpisodes = 12))
        // Three increases from 0 show "Watched 3 of 12", and one decrease brings it back to 2.
        repeat(3) { rule.onNodeWithContentDescription("Increase").performClick() }
        waitFor("Watched 3 of 12")
        rule.onNodeWithContentDescription("Decrease").performClick()
        waitFor("Watched 2 of 12")

        // Tapping the count opens a dialog with a text field. Typing 7 and confirming sets the
        // count directly.
        rule.onNodeWithText("Watched 2 of 12").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("7")
        rule.onNodeWithContentDescription("OK").performClick()
        waitFor("Watched 7 of 12")

        // The notes and finish date sit further down, so each is scrolled into view before the
        // click.
        rule.onNodeWithText("Tap to add notes").performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Rewatch the finale")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        // The notes field holds the text too, so the stored row is what is waited on.
        waitUntil { stored(id).notes == "Rewatch the finale" }

        rule.onNodeWithText("Finish date").performScrollTo().performClick()
        // OK accepts the picker's preselected date. Only the fact that some date was stored is
        // checked.
        rule.onNodeWithText("OK").performClick()
        waitUntil { stored(id).finishDate != null }
        // The count of 7 set earlier survives the later edits.
        assertEquals(7, stored(id).watchedEpisodes)
    }

    @Test
    fun fetchesTheSummaryThenTakesAPickedSearchResult() {
        // Only this test needs the stub, for subject 101's summary and for the search.
        StubServer.start()
        val id = open(Anime(title = "Hoshizora", bangumiId = 101))
        // The summary keeps its paragraph break.
        waitFor("A relay team trains under the night sky.\n\nSecond paragraph.")

        rule.onNodeWithContentDescription("Tap to search for a cover").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("hoshizora")
        rule.onNodeWithContentDescription("Search").performClick()
        waitFor("星空接力 第二季")
        // Picking subject 102 shows its detail (13 episodes, its air date and summary) before
        // anything is stored.
        rule.onNodeWithText("星空接力 第二季").performClick()
        waitFor("13 episodes total")
        rule.onNodeWithText("Air date: 2025-04-07").assertExists()
        rule.onNodeWithText("The team returns.").assertExists()

        rule.onNodeWithContentDescription("Confirm").performClick()
        waitUntil { stored(id).bangumiId == 102 }
        // Confirming stores the picked id and the stub's cover URL for it.
        assertEquals(StubServer.url("/covers/bgm-102.png"), stored(id).coverUrl)
    }

    @Test
    fun sharesTheTitleWhileItsSettingIsOnAndAFullAirDateSetsTheWeekday() {
        // The stored weekday numbers Monday as 1: 2025-01-07 is a Tuesday, stored as 2.
        val id = open(Anime(title = "Frieren", airDate = "2025-01-07", airWeekday = 2))
        rule.onNodeWithContentDescription("Share anime").performClick()
        // Sharing starts a chooser. The title is in the EXTRA_TEXT of the intent it wraps.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("Frieren", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Turning the setting off through the repository removes the button from the open screen.
        runBlocking { AppContainer.settingsRepository.setShareButtonEnabled(false) }
        waitUntil { rule.onAllNodesWithContentDescription("Share anime").fetchSemanticsNodes().isEmpty() }

        rule.onNodeWithText("Air date: 2025-01-07").performClick()
        // Only year and month are replaced, so the day stays 07.
        rule.onNodeWithText("Year").performTextReplacement("2026")
        rule.onNodeWithText("Month").performTextReplacement("11")
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithContentDescription("Confirm").performClick()
        waitUntil { stored(id).airDate == "2026-11-07" }
        // 2026-11-07 is a Saturday, so the weekday becomes 6.
        assertEquals(6, stored(id).airWeekday)
    }

    @Test
    fun savesTheCoverToTheGalleryOrSaysWhyNot() {
        val context = RuntimeEnvironment.getApplication()
        // A 4 by 6 PNG written to the cache stands as a local cover file.
        val file = File(context.cacheDir, "cover.png")
        file.outputStream().use {
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The gallery's provider is the device's; the host keeps what the app writes to it.
        val written = ByteArrayOutputStream()
        // The shadow resolver needs a stream registered for the URI the insert returns. The test
        // expects that to be the collection URI with id 1.
        shadowOf(context.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), written)
        val id = open(Anime(title = "Mushishi", coverUrl = file.path))
        rule.onNodeWithContentDescription("Save cover").performClick()
        waitUntil { ShadowToast.shownToastCount() == 1 }
        assertEquals("Cover saved to gallery", ShadowToast.getTextOfLatestToast())
        val insert = shadowOf(context.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // JPEG data starts with FF D8, so a second byte of 0xD8 shows the PNG cover was written as
        // JPEG.
        assertEquals(0xD8.toByte(), written.toByteArray()[1])

        // Points the cover at a local port where nothing answers, so loading fails. Waiting for
        // the new title shows the screen picked up the change.
        runBlocking { repository.updateAnime(stored(id).copy(title = "Mushishi 2", coverUrl = "http://127.0.0.1:1/missing.jpg")) }
        waitFor("Mushishi 2")
        rule.onNodeWithContentDescription("Save cover").performClick()
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Failed to load cover", ShadowToast.getTextOfLatestToast())
    }
}
