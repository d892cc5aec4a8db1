/*
 * Builds a SettingsRepository over its own Preferences DataStore in a fresh temporary directory,
 * so it shares no stored values with AppContainer or with another test. It checks that enum-valued
 * settings with unrecognised stored names fall back to defaults, and that a few setters are read
 * back through their flows.
 */
package com.taltezo.animetrack.data

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.stringPreferencesKey
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.ui.theme.ThemePreset
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a new directory and an empty
     * store.
     */
    private val repository = SettingsRepository(
        PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + SupervisorJob())) {
            File(Files.createTempDirectory("settings").toFile(), "settings.preferences_pb")
        }
    )

    @Test
    fun unknownStoredNamesFallBackToDefaults() = runBlocking {
        // Writes the raw string "GONE" under the same keys the typed flows read, bypassing the
        // typed setters.
        for (key in listOf("theme_mode", "theme_preset", "navigation_style", "navigation_label_mode")) {
            repository.setPreference(stringPreferencesKey(key), "GONE")
        }
        // Each flow maps a name that matches no enum entry to its default instead of failing.
        assertEquals(ThemeMode.SYSTEM, repository.themeMode.first())
        assertEquals(ThemePreset.MONO_BLACK, repository.themePreset.first())
        assertEquals(NavigationStyle.CAPSULE, repository.navigationStyle.first())
        assertEquals(NavigationLabelMode.ICON_AND_TEXT, repository.navigationLabelMode.first())
    }

    @Test
    fun settersAreReadBackThroughTheirFlows() = runBlocking {
        repository.setThemeMode(ThemeMode.DARK)
        repository.setNavigationLabelMode(NavigationLabelMode.TEXT_ONLY)
        repository.saveHttpProxy("127.0.0.1", 8080)
        assertEquals(ThemeMode.DARK, repository.themeMode.first())
        assertEquals(NavigationLabelMode.TEXT_ONLY, repository.navigationLabelMode.first())
        // saveHttpProxy writes host and port together, and they are read back through two separate
        // flows.
        assertEquals("127.0.0.1" to 8080, repository.httpProxyHostFlow.first() to repository.httpProxyPortFlow.first())
    }
}
