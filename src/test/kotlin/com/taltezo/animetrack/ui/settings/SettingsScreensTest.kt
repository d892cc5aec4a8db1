/*
 * Drives each settings screen inside MainActivity on a 411 by 2400 dp screen, checking that every
 * choice is stored in the settings repository and takes effect. show swaps the activity's content
 * for a single screen. tap scrolls to a node where it can, then clicks and waits for idle. until
 * runs the main looper on every poll, so posted work finishes. Several tests recreate the activity
 * to prove a value was stored rather than just held in the UI. The stub server backs the About
 * screen's changelog and update check.
 */
package com.taltezo.animetrack.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.font.FontFamily
import com.taltezo.animetrack.MainActivity
import com.taltezo.animetrack.data.FontFamilyType
import com.taltezo.animetrack.data.RatingStandard
import com.google.gson.JsonParser
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.ui.theme.AnimeTrackTheme
import com.taltezo.animetrack.ui.theme.ThemePreset
import com.taltezo.animetrack.ui.theme.appFontFamily
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2400dp")
class SettingsScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use reads AppContainer's current repository.
     */
    private val repo get() = AppContainer.settingsRepository

    /**
     * Replaces MainActivity's own content with the given screen.
     */
    private fun show(content: @Composable () -> Unit) = rule.activity.setContent(content = content)
    /**
     * performScrollTo fails on nodes outside a scrollable container, and runCatching lets the
     * click go ahead either way.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick().also { rule.waitForIdle() }
    /** Waits while the main looper runs what the screens' coroutines post to it. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    /**
     * Compares only the text of the most recent toast.
     */
    private fun toastSays(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun settingsPageOpensEachScreenByItsRoute() {
        val routes = mutableListOf<String>()
        // Each navigation callback appends its route, so the list keeps the order of the taps.
        show { SettingsScreen(repo) { routes += it } }
        listOf("Appearance", "Customize navigation", "Features", "Font", "About").forEach { tap(it) }
        assertEquals(listOf("appearance", "navigationCustomize", "features", "fontSettings", "about"), routes)
    }

    @Test
    fun fontScreenSwitchesToChineseAndBack() {
        // Waits for MainActivity's own UI before opening Settings from its navigation.
        until { rule.onAllNodesWithText("Settings").fetchSemanticsNodes().isNotEmpty() }
        tap("Settings")
        tap("Font")
        // Choosing 中文 must turn the Language label into 语言, and choosing English must turn it
        // back.
        for ((choice, label) in listOf("中文" to "语言", "English" to "Language")) {
            tap(choice)
            until { rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun darkModeTurnsTheAppDark() {
        // Starts at 1, the luminance of white, so the wait below passes only after a dark
        // recomposition.
        var background = 1f
        show {
            val mode by repo.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            AnimeTrackTheme(mode, ThemePreset.MONO_BLACK) {
                // Records the theme's background luminance on every composition.
                background = MaterialTheme.colorScheme.background.luminance()
                AppearanceScreen(repo) {}
            }
        }
        tap("Dark")
        until { background < 0.5f }
        assertEquals(ThemeMode.DARK, runBlocking { repo.themeMode.first() })
    }

    @Test
    fun favoritesAndSchedulePagesHideAndShow() {
        // Runs four rounds, hiding and then showing Favorites, then hiding and then showing
        // Schedule, because each tap flips the switch and the first tap must give false.
        for ((page, flow) in listOf("Favorites" to repo.showFavorites, "Schedule" to repo.showSchedule)) for (shown in listOf(false, true)) {
            show { NavigationCustomizeScreen(repo) {} }
            tap("Show $page")
            until { runBlocking { flow.first() } == shown }
            // Rebuilds the activity, so its navigation bar has to read the stored setting.
            rule.activityRule.scenario.recreate()
            // The bar starts with every page shown until the stored setting arrives.
            until { shown == rule.onAllNodesWithContentDescription(page, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun resetRestoresTheBlurDefaults() = runBlocking {
        // Stores values that differ from the defaults, so the reset has something to change.
        repo.setCapsuleAdvancedBlurEnabled(true)
        repo.setAdvancedBlurRadius(5f)
        repo.setAdvancedBlurNoise(0.7f)
        show { NavigationCustomizeScreen(repo) {} }
        tap("Reset blur")
        toastSays("Blur settings reset")
        // The defaults are a radius of 24 and noise of 0, with a background alpha of 1 and a tint
        // alpha of 0.4.
        assertEquals(24f to 0f, repo.advancedBlurRadius.first() to repo.advancedBlurNoise.first())
        assertEquals(1f to 0.4f, repo.advancedBlurBackgroundAlpha.first() to repo.advancedBlurTintAlpha.first())
    }

    @Test
    fun featureTogglesAreKept() = runBlocking {
        show { FeaturesScreen(repo) {} }
        // Each label flips its switch once, and Manual picks that rating standard.
        listOf("Auto complete", "Completion celebration", "Series stack", "Share button", "Search button",
            "Schedule preview button", "Today's updates reminder", "Manual").forEach { tap(it) }
        // Waits for the last tap's value to be stored before recreating the activity.
        until { runBlocking { repo.ratingStandard.first() } == RatingStandard.MANUAL }
        rule.activityRule.scenario.recreate()
        val flags = listOf(repo.autoCompleteEnabled, repo.completedToastEnabled, repo.seriesStackEnabled, repo.shareButtonEnabled,
            repo.showSearchButton, repo.showCalendarButton, repo.showUpdateBanner).map { it.first() }
        // Each flag is read in the same order as the taps, and only series stack ends up on, so it
        // is the one that started off.
        assertEquals(listOf(false, false, true, false, false, false, false), flags)
        assertEquals(RatingStandard.MANUAL, repo.ratingStandard.first())
    }

    @Test
    fun importsAFontAndRefusesAnUnreadableFile() = runBlocking {
        // Copies the bundled font into a temporary file, with the path resolved from the directory
        // the tests run in.
        val font = File.createTempFile("font", ".ttf").apply { writeBytes(File("src/main/res/font/misans_bold.ttf").readBytes()) }
        show { FontSettingsScreen(repo) {} }
        val unreadable = Uri.parse("content://nobody/font.ttf")
        // Named unlike the stored font, so its failed copy has that font to keep.
        shadowOf(rule.activity.contentResolver).setCursor(unreadable, RoboCursor().apply { setColumnNames(listOf(OpenableColumns.DISPLAY_NAME)); setResults(arrayOf(arrayOf("other.ttf"))) })
        // The first import succeeds, and the second uses the unreadable URI and must fail.
        for ((uri, toast) in listOf(Uri.fromFile(font) to "Font imported", unreadable to "Font import failed")) {
            tap("Import font")
            val activity = shadowOf(rule.activity)
            // Returns the picked URI as a successful result to the request the screen just
            // launched.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
            toastSays(toast)
        }
        // The custom font is still selected after the failed import.
        assertEquals(FontFamilyType.CUSTOM, repo.fontFamily.first())
        assertNotEquals(FontFamily.Default, appFontFamily(FontFamilyType.CUSTOM, repo.customFontPath.first()))
        // A custom font whose file is gone falls back to the default font.
        assertEquals(FontFamily.Default, appFontFamily(FontFamilyType.CUSTOM, "/gone.ttf"))
    }

    @Test
    fun addsAndDeletesDebugCards() = runBlocking {
        var closed = false
        show { DeveloperScreen(onBack = { closed = true }, onNavigateToPlayerSettings = {}) }
        // After two increments, the Add below creates 3 cards.
        repeat(2) { rule.onNodeWithContentDescription("Increase").performClick() }
        tap("Add")
        toastSays("Added 3 debug cards")
        assertEquals(3, AppContainer.animeRepository.getAllAnimes().first().size)
        tap("Delete")
        toastSays("Deleted 3 debug cards")
        assertTrue(AppContainer.animeRepository.getAllAnimes().first().isEmpty())
        // This toggle turns developer mode off and also calls onBack, which sets closed.
        tap("Show developer options")
        toastSays("Developer mode disabled")
        assertTrue(closed)
    }

    @Test
    fun aboutShowsTheChangelogAndChecksForUpdates() {
        // Starts the stub server, which supplies the changelog and release list below.
        StubServer.start()
        show { AboutScreen(onBack = {}, onNavigateToDeveloper = {}) }
        fun shows(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        tap("Changelog")
        shows("First beta: track anime, schedule, sync.")
        tap("Close")
        tap("Check for updates")
        shows("Up to date")
        tap("OK")
        // Adds a release to the stub's data, so the next check reports v0.6.0.
        StubServer.data.getAsJsonObject("update").getAsJsonArray("releases")
            .add(JsonParser.parseString("""{"versionName": "v0.6.0", "changelog": "Faster sync", "forceUpdate": false}"""))
        tap("Check for updates")
        shows("New version available v0.6.0")
        tap("Update now")
        // Waits until the update download reports its checksum as verified.
        shows("SHA verified")
        // Starts the stub once more after the test has added a release to its data.
        StubServer.start()
    }
}
