/*
 * Reads and writes the app's user settings in one Preferences DataStore. Every read flow is built
 * on preferenceFlow, which maps each snapshot from dataStore.data to one key's value, or a fixed
 * default when the key is absent. There is no distinct filter, so a flow emits again whenever any
 * key in the store changes, not only its own. Enum settings are stored as constant-name strings
 * and turned back into constants either by valueOf inside a catch or by enumFlow. Writes go
 * through setPreference, or through a single edit when several keys must change together.
 */
package com.taltezo.animetrack.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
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
    /**
     * A missing key yields the default name "SYSTEM", which valueOf maps straight back. A stored
     * name with no matching constant makes valueOf throw IllegalArgumentException, and the catch
     * turns that into SYSTEM instead of failing the flow. For example, a stored "DARKER" that is
     * no longer a constant emits SYSTEM.
     */
    val themeMode: Flow<ThemeMode> =
        preferenceFlow(THEME_MODE_KEY, ThemeMode.SYSTEM.name).map { name ->
            try {
                // valueOf matches names exactly and is case-sensitive, so a stored "system" would
                // not match and would fall through to the catch below.
                ThemeMode.valueOf(name)
            } catch (e: IllegalArgumentException) {
                ThemeMode.SYSTEM
            }
        }

    /**
     * Uses the same two-step fallback as themeMode. MONO_BLACK is both the value for an absent key
     * and the result for an unknown stored name, so callers cannot tell the two cases apart.
     */
    val themePreset: Flow<ThemePreset> =
        preferenceFlow(THEME_PRESET_KEY, ThemePreset.MONO_BLACK.name).map { name ->
            try {
                ThemePreset.valueOf(name)
            } catch (e: IllegalArgumentException) {
                ThemePreset.MONO_BLACK
            }
        }

    /**
     * CAPSULE is returned both when nothing was ever saved and when the saved name no longer
     * matches a NavigationStyle constant.
     */
    val navigationStyle: Flow<NavigationStyle> =
        preferenceFlow(NAVIGATION_STYLE_KEY, NavigationStyle.CAPSULE.name).map { name ->
            try {
                NavigationStyle.valueOf(name)
            } catch (e: IllegalArgumentException) {
                NavigationStyle.CAPSULE
            }
        }

    /**
     * BOTTOM_RIGHT is the fallback for both an absent key and an unmatched stored name.
     */
    val fabLocation: Flow<FabLocation> =
        preferenceFlow(FAB_LOCATION_KEY, FabLocation.BOTTOM_RIGHT.name).map { name ->
            try {
                FabLocation.valueOf(name)
            } catch (e: IllegalArgumentException) {
                FabLocation.BOTTOM_RIGHT
            }
        }

    /**
     * enumFlow gives the same result as the try/catch flows above. It scans enumValues with
     * firstOrNull instead of catching the exception that valueOf throws.
     */
    val navigationLabelMode: Flow<NavigationLabelMode> =
        enumFlow(NAVIGATION_LABEL_MODE_KEY, NavigationLabelMode.ICON_AND_TEXT)
    val fontFamily: Flow<FontFamilyType> = enumFlow(FONT_FAMILY_KEY, FontFamilyType.SYSTEM)
    val appLanguage: Flow<AppLanguage> = enumFlow(APP_LANGUAGE_KEY, AppLanguage.SYSTEM)
    val ratingStandard: Flow<RatingStandard> = enumFlow(RATING_STANDARD_KEY, RatingStandard.SOURCE)
    val customFontPath: Flow<String> = preferenceFlow(CUSTOM_FONT_PATH_KEY, "")

    val showFavorites: Flow<Boolean> = preferenceFlow(SHOW_FAVORITES_KEY, true)
    val showTimeline: Flow<Boolean> = preferenceFlow(SHOW_TIMELINE_KEY, false)
    val showSchedule: Flow<Boolean> = preferenceFlow(SHOW_SCHEDULE_KEY, true)
    val hideTopBarOnScrollEnabled: Flow<Boolean> = preferenceFlow(HIDE_TOP_BAR_ON_SCROLL_KEY, false)
    val capsuleAdvancedBlurEnabled: Flow<Boolean> = preferenceFlow(CAPSULE_ADVANCED_BLUR_KEY, false)
    /**
     * The float settings are stored exactly as given: no setter clamps them, so a negative radius
     * or an alpha above 1 is saved and emitted unchanged. The defaults apply only while the key
     * has never been written.
     */
    val advancedBlurRadius: Flow<Float> = preferenceFlow(ADVANCED_BLUR_RADIUS_KEY, 24.0f)
    val advancedBlurBackgroundAlpha: Flow<Float> = preferenceFlow(ADVANCED_BLUR_BACKGROUND_ALPHA_KEY, 1.0f)
    val advancedBlurTintAlpha: Flow<Float> = preferenceFlow(ADVANCED_BLUR_TINT_ALPHA_KEY, 0.4f)
    val advancedBlurNoise: Flow<Float> = preferenceFlow(ADVANCED_BLUR_NOISE_KEY, 0.0f)

    val autoCompleteEnabled: Flow<Boolean> = preferenceFlow(AUTO_COMPLETE_KEY, true)
    val seriesStackEnabled: Flow<Boolean> = preferenceFlow(SERIES_STACK_KEY, false)
    val shareButtonEnabled: Flow<Boolean> = preferenceFlow(SHARE_BUTTON_KEY, true)
    val showCalendarButton: Flow<Boolean> = preferenceFlow(SHOW_CALENDAR_BUTTON_KEY, true)
    val showSearchButton: Flow<Boolean> = preferenceFlow(SHOW_SEARCH_BUTTON_KEY, true)
    val showUpdateBanner: Flow<Boolean> = preferenceFlow(SHOW_UPDATE_BANNER_KEY, true)
    val completedToastEnabled: Flow<Boolean> = preferenceFlow(COMPLETED_TOAST_KEY, true)
    val developerMode: Flow<Boolean> = preferenceFlow(DEVELOPER_MODE_KEY, false)
    val greeting: Flow<String> = preferenceFlow(GREETING_KEY, "")
    val onboardingCompleted: Flow<Boolean> = preferenceFlow(ONBOARDING_COMPLETED_KEY, false)
    /**
     * Reads 0 until setShownAnnouncementId stores a value. Any comparison against announcement ids
     * happens in the caller.
     */
    val shownAnnouncementId: Flow<Int> = preferenceFlow(SHOWN_ANNOUNCEMENT_ID_KEY, 0)
    val skippedVersion: Flow<String> = preferenceFlow(SKIPPED_VERSION_KEY, "")

    val updateNotificationEnabled: Flow<Boolean> = preferenceFlow(UPDATE_NOTIFICATION_ENABLED_KEY, false)
    /**
     * Hour and minute are separate keys written by separate edits, with no range check.
     * setUpdateNotificationHour(25) is stored as 25. A collector that combines the two flows can
     * briefly see a new hour paired with the old minute.
     */
    val updateNotificationHour: Flow<Int> = preferenceFlow(UPDATE_NOTIFICATION_HOUR_KEY, 20)
    val updateNotificationMinute: Flow<Int> = preferenceFlow(UPDATE_NOTIFICATION_MINUTE_KEY, 0)
    val updateNotificationVisible: Flow<Boolean> = preferenceFlow(UPDATE_NOTIFICATION_VISIBLE_KEY, true)

    val webdavAutoSyncEnabled: Flow<Boolean> = preferenceFlow(WEBDAV_AUTO_SYNC_KEY, false)
    val webdavAutoSyncOnAppOpen: Flow<Boolean> = preferenceFlow(WEBDAV_AUTO_SYNC_ON_APP_OPEN_KEY, false)
    val webdavAutoSyncOnDataChange: Flow<Boolean> = preferenceFlow(WEBDAV_AUTO_SYNC_ON_DATA_CHANGE_KEY, false)
    val webdavAutoSyncScheduled: Flow<Boolean> = preferenceFlow(WEBDAV_AUTO_SYNC_SCHEDULED_KEY, false)
    val webdavAutoSyncWifiOnly: Flow<Boolean> = preferenceFlow(WEBDAV_AUTO_SYNC_WIFI_ONLY_KEY, false)
    /**
     * The interval and both strategy values are plain Int codes stored without validation. Their
     * meaning is decided by whatever code reads them.
     */
    val webdavAutoSyncInterval: Flow<Int> = preferenceFlow(WEBDAV_AUTO_SYNC_INTERVAL_KEY, 0)
    val webdavAutoSyncBackupStrategy: Flow<Int> = preferenceFlow(WEBDAV_AUTO_SYNC_BACKUP_STRATEGY_KEY, 0)
    val webdavAutoSyncUseCustomStrategy: Flow<Boolean> =
        preferenceFlow(WEBDAV_AUTO_SYNC_USE_CUSTOM_STRATEGY_KEY, false)
    /**
     * These three flows are read separately, but saveWebdavConfig writes all three keys in one
     * edit. Because every emission comes from a whole snapshot, the three flows never mix the old
     * and new settings of one save.
     */
    val webdavUrl: Flow<String> = preferenceFlow(WEBDAV_URL_KEY, "")
    val webdavUsername: Flow<String> = preferenceFlow(WEBDAV_USERNAME_KEY, "")
    val webdavPassword: Flow<String> = preferenceFlow(WEBDAV_PASSWORD_KEY, "")
    val webdavBackupStrategy: Flow<Int> = preferenceFlow(WEBDAV_BACKUP_STRATEGY_KEY, 0)

    /**
     * The Bangumi and HTTP proxy enabled flags are stored apart from their hosts. A host stays
     * saved when its flag is turned off.
     */
    val bangumiProxyEnabledFlow: Flow<Boolean> = preferenceFlow(BANGUMI_PROXY_ENABLED_KEY, false)
    val bangumiProxyHostFlow: Flow<String> = preferenceFlow(BANGUMI_PROXY_HOST_KEY, "")
    val httpProxyEnabledFlow: Flow<Boolean> = preferenceFlow(HTTP_PROXY_ENABLED_KEY, false)
    val httpProxyHostFlow: Flow<String> = preferenceFlow(HTTP_PROXY_HOST_KEY, "")
    /**
     * Reads 0 until saveHttpProxy has run once. The port is stored as given, with no range check.
     */
    val httpProxyPortFlow: Flow<Int> = preferenceFlow(HTTP_PROXY_PORT_KEY, 0)

    /**
     * The elvis fallback covers only a missing key. Read errors from dataStore.data are not caught
     * here and reach the collector. The method is public, but the keys are private, so outside
     * code can use it only with keys of its own.
     */
    fun <T> preferenceFlow(key: Preferences.Key<T>, default: T): Flow<T> =
        dataStore.data.map { it[key] ?: default }

    /**
     * edit runs a read-modify-write on the store and suspends until the change is persisted. Every
     * other key stays untouched. A write failure is thrown to the caller of the setter.
     */
    suspend fun <T> setPreference(key: Preferences.Key<T>, value: T) {
        dataStore.edit { it[key] = value }
    }

    /** Like the enum flows above: a stored name that matches no constant gives [default]. */
    private inline fun <reified E : Enum<E>> enumFlow(key: Preferences.Key<String>, default: E): Flow<E> =
        preferenceFlow(key, default.name).map { name -> enumValues<E>().firstOrNull { it.name == name } ?: default }

    /**
     * Enum setters store the constant's name, which the matching read flow maps back. If a
     * constant is later renamed, values saved under the old name read as the default.
     */
    suspend fun setThemeMode(mode: ThemeMode) = setPreference(THEME_MODE_KEY, mode.name)
    suspend fun setThemePreset(preset: ThemePreset) = setPreference(THEME_PRESET_KEY, preset.name)
    suspend fun setNavigationStyle(style: NavigationStyle) = setPreference(NAVIGATION_STYLE_KEY, style.name)
    suspend fun setFabLocation(location: FabLocation) = setPreference(FAB_LOCATION_KEY, location.name)
    suspend fun setNavigationLabelMode(mode: NavigationLabelMode) = setPreference(NAVIGATION_LABEL_MODE_KEY, mode.name)
    suspend fun setFontFamily(type: FontFamilyType) = setPreference(FONT_FAMILY_KEY, type.name)
    suspend fun setAppLanguage(language: AppLanguage) = setPreference(APP_LANGUAGE_KEY, language.name)
    suspend fun setRatingStandard(standard: RatingStandard) = setPreference(RATING_STANDARD_KEY, standard.name)
    /**
     * The path is saved verbatim. Nothing here checks that a file exists at it.
     */
    suspend fun setCustomFontPath(path: String) = setPreference(CUSTOM_FONT_PATH_KEY, path)

    /**
     * Each of these boolean setters is its own edit. Toggling several in a row produces one
     * emission per call on every read flow.
     */
    suspend fun setShowFavorites(enabled: Boolean) = setPreference(SHOW_FAVORITES_KEY, enabled)
    suspend fun setShowTimeline(enabled: Boolean) = setPreference(SHOW_TIMELINE_KEY, enabled)
    suspend fun setShowSchedule(enabled: Boolean) = setPreference(SHOW_SCHEDULE_KEY, enabled)
    suspend fun setHideTopBarOnScrollEnabled(enabled: Boolean) = setPreference(HIDE_TOP_BAR_ON_SCROLL_KEY, enabled)
    suspend fun setCapsuleAdvancedBlurEnabled(enabled: Boolean) = setPreference(CAPSULE_ADVANCED_BLUR_KEY, enabled)
    /**
     * Accepts any Float, including NaN or negative values, and persists it unchanged.
     */
    suspend fun setAdvancedBlurRadius(value: Float) = setPreference(ADVANCED_BLUR_RADIUS_KEY, value)
    suspend fun setAdvancedBlurBackgroundAlpha(value: Float) = setPreference(ADVANCED_BLUR_BACKGROUND_ALPHA_KEY, value)
    suspend fun setAdvancedBlurTintAlpha(value: Float) = setPreference(ADVANCED_BLUR_TINT_ALPHA_KEY, value)
    suspend fun setAdvancedBlurNoise(value: Float) = setPreference(ADVANCED_BLUR_NOISE_KEY, value)

    suspend fun setAutoCompleteEnabled(enabled: Boolean) = setPreference(AUTO_COMPLETE_KEY, enabled)
    suspend fun setSeriesStackEnabled(enabled: Boolean) = setPreference(SERIES_STACK_KEY, enabled)
    suspend fun setShareButtonEnabled(enabled: Boolean) = setPreference(SHARE_BUTTON_KEY, enabled)
    suspend fun setShowCalendarButton(enabled: Boolean) = setPreference(SHOW_CALENDAR_BUTTON_KEY, enabled)
    suspend fun setShowSearchButton(enabled: Boolean) = setPreference(SHOW_SEARCH_BUTTON_KEY, enabled)
    suspend fun setShowUpdateBanner(enabled: Boolean) = setPreference(SHOW_UPDATE_BANNER_KEY, enabled)
    suspend fun setCompletedToastEnabled(enabled: Boolean) = setPreference(COMPLETED_TOAST_KEY, enabled)
    /**
     * Stored like any other flag. Nothing in this class gates other settings on it.
     */
    suspend fun setDeveloperMode(enabled: Boolean) = setPreference(DEVELOPER_MODE_KEY, enabled)
    suspend fun setGreeting(text: String) = setPreference(GREETING_KEY, text)
    suspend fun setOnboardingCompleted(completed: Boolean) = setPreference(ONBOARDING_COMPLETED_KEY, completed)
    /**
     * Overwrites the previous id. The value is not compared with the old one, so a lower id can
     * replace a higher one.
     */
    suspend fun setShownAnnouncementId(id: Int) = setPreference(SHOWN_ANNOUNCEMENT_ID_KEY, id)
    /**
     * Stores the version string exactly as given. An empty string is written like any other value.
     */
    suspend fun setSkippedVersion(version: String) = setPreference(SKIPPED_VERSION_KEY, version)

    /**
     * The enabled flag is independent of the stored hour and minute, which keep their values while
     * it is off.
     */
    suspend fun setUpdateNotificationEnabled(enabled: Boolean) = setPreference(UPDATE_NOTIFICATION_ENABLED_KEY, enabled)
    suspend fun setUpdateNotificationHour(hour: Int) = setPreference(UPDATE_NOTIFICATION_HOUR_KEY, hour)
    suspend fun setUpdateNotificationMinute(minute: Int) = setPreference(UPDATE_NOTIFICATION_MINUTE_KEY, minute)
    /**
     * Separate key from the enabled flag, so visibility can be saved while notifications are
     * disabled.
     */
    suspend fun setUpdateNotificationVisible(visible: Boolean) = setPreference(UPDATE_NOTIFICATION_VISIBLE_KEY, visible)

    /**
     * The master flag and the trigger flags below are separate keys. Turning this off does not
     * clear the trigger flags.
     */
    suspend fun setWebdavAutoSyncEnabled(enabled: Boolean) = setPreference(WEBDAV_AUTO_SYNC_KEY, enabled)
    suspend fun setWebdavAutoSyncOnAppOpen(enabled: Boolean) = setPreference(WEBDAV_AUTO_SYNC_ON_APP_OPEN_KEY, enabled)
    suspend fun setWebdavAutoSyncOnDataChange(enabled: Boolean) = setPreference(WEBDAV_AUTO_SYNC_ON_DATA_CHANGE_KEY, enabled)
    suspend fun setWebdavAutoSyncScheduled(enabled: Boolean) = setPreference(WEBDAV_AUTO_SYNC_SCHEDULED_KEY, enabled)
    suspend fun setWebdavAutoSyncWifiOnly(enabled: Boolean) = setPreference(WEBDAV_AUTO_SYNC_WIFI_ONLY_KEY, enabled)
    /**
     * Stored unchecked. A zero or negative interval is saved as given.
     */
    suspend fun setWebdavAutoSyncInterval(interval: Int) = setPreference(WEBDAV_AUTO_SYNC_INTERVAL_KEY, interval)
    suspend fun setWebdavAutoSyncBackupStrategy(strategy: Int) = setPreference(WEBDAV_AUTO_SYNC_BACKUP_STRATEGY_KEY, strategy)
    suspend fun setWebdavAutoSyncUseCustomStrategy(enabled: Boolean) =
        setPreference(WEBDAV_AUTO_SYNC_USE_CUSTOM_STRATEGY_KEY, enabled)
    /**
     * All three keys are written inside one edit block, so they are persisted in a single
     * transaction. Either all three change or, if the write fails, none do.
     */
    suspend fun saveWebdavConfig(url: String, username: String, password: String) {
        dataStore.edit {
            it[WEBDAV_URL_KEY] = url
            it[WEBDAV_USERNAME_KEY] = username
            it[WEBDAV_PASSWORD_KEY] = password
        }
    }
    /**
     * Separate from the auto-sync strategy key above. Each of the two keys keeps its own value.
     */
    suspend fun setWebdavBackupStrategy(strategy: Int) = setPreference(WEBDAV_BACKUP_STRATEGY_KEY, strategy)

    /**
     * The flag and the host are saved by separate calls, so they can be persisted in different
     * transactions.
     */
    suspend fun saveBangumiProxyEnabled(enabled: Boolean) = setPreference(BANGUMI_PROXY_ENABLED_KEY, enabled)
    suspend fun saveBangumiProxyHost(host: String) = setPreference(BANGUMI_PROXY_HOST_KEY, host)
    suspend fun saveHttpProxyEnabled(enabled: Boolean) = setPreference(HTTP_PROXY_ENABLED_KEY, enabled)
    /**
     * Host and port change together in one edit, so readers never see a new host with the old
     * port. The enabled flag is saved separately by saveHttpProxyEnabled.
     */
    suspend fun saveHttpProxy(host: String, port: Int) {
        dataStore.edit {
            it[HTTP_PROXY_HOST_KEY] = host
            it[HTTP_PROXY_PORT_KEY] = port
        }
    }

    /**
     * The string passed to each key factory is the name stored on disk. Changing one makes earlier
     * saved values unreachable, so reads return defaults. The key's type must match the setter's
     * value type, since DataStore keys are typed.
     */
    private companion object {
        val THEME_MODE_KEY = stringPreferencesKey("theme_mode")
        val THEME_PRESET_KEY = stringPreferencesKey("theme_preset")
        val NAVIGATION_STYLE_KEY = stringPreferencesKey("navigation_style")
        val FAB_LOCATION_KEY = stringPreferencesKey("fab_location")
        val NAVIGATION_LABEL_MODE_KEY = stringPreferencesKey("navigation_label_mode")
        val FONT_FAMILY_KEY = stringPreferencesKey("font_family")
        val APP_LANGUAGE_KEY = stringPreferencesKey("app_language")
        val RATING_STANDARD_KEY = stringPreferencesKey("rating_standard")
        val CUSTOM_FONT_PATH_KEY = stringPreferencesKey("custom_font_path")
        val SHOW_FAVORITES_KEY = booleanPreferencesKey("show_favorites")
        val SHOW_TIMELINE_KEY = booleanPreferencesKey("show_timeline")
        val SHOW_SCHEDULE_KEY = booleanPreferencesKey("show_schedule")
        val HIDE_TOP_BAR_ON_SCROLL_KEY = booleanPreferencesKey("hide_top_bar_on_scroll")
        val CAPSULE_ADVANCED_BLUR_KEY = booleanPreferencesKey("capsule_advanced_blur")
        val ADVANCED_BLUR_RADIUS_KEY = floatPreferencesKey("advanced_blur_radius")
        val ADVANCED_BLUR_BACKGROUND_ALPHA_KEY = floatPreferencesKey("advanced_blur_background_alpha")
        val ADVANCED_BLUR_TINT_ALPHA_KEY = floatPreferencesKey("advanced_blur_tint_alpha")
        val ADVANCED_BLUR_NOISE_KEY = floatPreferencesKey("advanced_blur_noise")
        val AUTO_COMPLETE_KEY = booleanPreferencesKey("auto_complete")
        val SERIES_STACK_KEY = booleanPreferencesKey("series_stack")
        val SHARE_BUTTON_KEY = booleanPreferencesKey("share_button")
        val SHOW_CALENDAR_BUTTON_KEY = booleanPreferencesKey("show_calendar_button")
        val SHOW_SEARCH_BUTTON_KEY = booleanPreferencesKey("show_search_button")
        val SHOW_UPDATE_BANNER_KEY = booleanPreferencesKey("show_update_banner")
        val COMPLETED_TOAST_KEY = booleanPreferencesKey("completed_toast")
        val DEVELOPER_MODE_KEY = booleanPreferencesKey("developer_mode")
        val GREETING_KEY = stringPreferencesKey("greeting")
        val ONBOARDING_COMPLETED_KEY = booleanPreferencesKey("onboarding_completed")
        val SHOWN_ANNOUNCEMENT_ID_KEY = intPreferencesKey("shown_announcement_id")
        val SKIPPED_VERSION_KEY = stringPreferencesKey("skipped_version")
        val UPDATE_NOTIFICATION_ENABLED_KEY = booleanPreferencesKey("update_notification_enabled")
        val UPDATE_NOTIFICATION_HOUR_KEY = intPreferencesKey("update_notification_hour")
        val UPDATE_NOTIFICATION_MINUTE_KEY = intPreferencesKey("update_notification_minute")
        val UPDATE_NOTIFICATION_VISIBLE_KEY = booleanPreferencesKey("update_notification_visible")
        val WEBDAV_AUTO_SYNC_KEY = booleanPreferencesKey("webdav_auto_sync")
        val WEBDAV_AUTO_SYNC_ON_APP_OPEN_KEY = booleanPreferencesKey("webdav_auto_sync_on_app_open")
        val WEBDAV_AUTO_SYNC_ON_DATA_CHANGE_KEY = booleanPreferencesKey("webdav_auto_sync_on_data_change")
        val WEBDAV_AUTO_SYNC_SCHEDULED_KEY = booleanPreferencesKey("webdav_auto_sync_scheduled")
        val WEBDAV_AUTO_SYNC_WIFI_ONLY_KEY = booleanPreferencesKey("webdav_auto_sync_wifi_only")
        val WEBDAV_AUTO_SYNC_INTERVAL_KEY = intPreferencesKey("webdav_auto_sync_interval")
        val WEBDAV_AUTO_SYNC_BACKUP_STRATEGY_KEY = intPreferencesKey("webdav_auto_sync_backup_strategy")
        val WEBDAV_AUTO_SYNC_USE_CUSTOM_STRATEGY_KEY = booleanPreferencesKey("webdav_auto_sync_use_custom_strategy")
        val WEBDAV_URL_KEY = stringPreferencesKey("webdav_url")
        val WEBDAV_USERNAME_KEY = stringPreferencesKey("webdav_username")
        val WEBDAV_PASSWORD_KEY = stringPreferencesKey("webdav_password")
        val WEBDAV_BACKUP_STRATEGY_KEY = intPreferencesKey("webdav_backup_strategy")
        val BANGUMI_PROXY_ENABLED_KEY = booleanPreferencesKey("bangumi_proxy_enabled")
        val BANGUMI_PROXY_HOST_KEY = stringPreferencesKey("bangumi_proxy_host")
        val HTTP_PROXY_ENABLED_KEY = booleanPreferencesKey("http_proxy_enabled")
        val HTTP_PROXY_HOST_KEY = stringPreferencesKey("http_proxy_host")
        val HTTP_PROXY_PORT_KEY = intPreferencesKey("http_proxy_port")
    }
}
