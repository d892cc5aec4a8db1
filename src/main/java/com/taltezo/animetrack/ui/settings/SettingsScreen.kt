package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.model.ThemeMode

/** The "settings" main page: a row for each settings screen, opened by its route. */
@Composable
fun SettingsScreen(settingsRepository: SettingsRepository, onNavigateToScreen: (String) -> Unit) {
    val themeMode by settingsRepository.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
    val developerMode by settingsRepository.developerMode.collectAsState(initial = false)
    val themeName = stringResource(
        when (themeMode) {
            ThemeMode.SYSTEM -> R.string.settings_theme_system
            ThemeMode.LIGHT -> R.string.settings_theme_light
            ThemeMode.DARK -> R.string.settings_theme_dark
        }
    )
    val rows = listOfNotNull(
        Triple("appearance", R.string.settings_appearance, stringResource(R.string.settings_theme_subtitle_format, themeName)),
        Triple("navigationCustomize", R.string.settings_customize_nav, null),
        Triple("features", R.string.settings_features, null),
        Triple("fontSettings", R.string.settings_font, stringResource(R.string.settings_font_subtitle)),
        Triple("updateNotification", R.string.settings_update_notification, stringResource(R.string.settings_update_notification_summary)),
        Triple("bangumiProxy", R.string.settings_proxy, stringResource(R.string.settings_proxy_subtitle)),
        Triple("dataManage", R.string.settings_data_manage, stringResource(R.string.settings_data_manage_subtitle)),
        Triple("login", R.string.settings_login, stringResource(R.string.settings_login_subtitle)),
        if (developerMode) Triple("developer", R.string.developer_title, null) else null,
        Triple("about", R.string.settings_about, null),
    )
    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        item {
            SettingsGroup(stringResource(R.string.settings_title)) {
                Column {
                    rows.forEach { (route, title, subtitle) ->
                        SettingsRow(stringResource(title), subtitle, { onNavigateToScreen(route) }) {
                            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null)
                        }
                    }
                }
            }
        }
    }
}
