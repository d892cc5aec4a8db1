package com.taltezo.animetrack.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.ui.theme.ThemePreset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Exposes typed Preferences DataStore flows and setters for the app settings.
 * Stored enum names that no longer match a constant fall back to a default value.
 */
class SettingsRepository(
    private val dataStore: DataStore<Preferences>
) {
    val themeMode: Flow<ThemeMode> =
        preferenceFlow(THEME_MODE_KEY, ThemeMode.SYSTEM.name).map { name ->
            try {
                // valueOf matches the exact, case-sensitive constant name, so a renamed or removed
                // constant maps to the default instead of failing the flow.
                ThemeMode.valueOf(name)
            } catch (e: IllegalArgumentException) {
                ThemeMode.SYSTEM
            }
        }

    val themePreset: Flow<ThemePreset> =
        preferenceFlow(THEME_PRESET_KEY, ThemePreset.MONO_BLACK.name).map { name ->
            try {
                ThemePreset.valueOf(name)
            } catch (e: IllegalArgumentException) {
                ThemePreset.MONO_BLACK
            }
        }

    val navigationStyle: Flow<NavigationStyle> =
        preferenceFlow(NAVIGATION_STYLE_KEY, NavigationStyle.CAPSULE.name).map { name ->
            try {
                NavigationStyle.valueOf(name)
            } catch (e: IllegalArgumentException) {
                NavigationStyle.CAPSULE
            }
        }

    val fabLocation: Flow<FabLocation> =
        preferenceFlow(FAB_LOCATION_KEY, FabLocation.BOTTOM_RIGHT.name).map { name ->
            try {
                FabLocation.valueOf(name)
            } catch (e: IllegalArgumentException) {
                FabLocation.BOTTOM_RIGHT
            }
        }

    fun <T> preferenceFlow(key: Preferences.Key<T>, default: T): Flow<T> =
        dataStore.data.map { it[key] ?: default }

    suspend fun <T> setPreference(key: Preferences.Key<T>, value: T) {
        // Returns only after the edit is persisted.
        dataStore.edit { it[key] = value }
    }

    private companion object {
        /**
         * These strings are the stored key names; renaming one drops saved values, and readers see
         * the default.
         */
        val THEME_MODE_KEY = stringPreferencesKey("theme_mode")
        val THEME_PRESET_KEY = stringPreferencesKey("theme_preset")
        val NAVIGATION_STYLE_KEY = stringPreferencesKey("navigation_style")
        val FAB_LOCATION_KEY = stringPreferencesKey("fab_location")
    }
}
