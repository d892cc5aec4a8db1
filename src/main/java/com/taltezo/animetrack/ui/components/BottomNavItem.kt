package com.taltezo.animetrack.ui.components

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.ui.graphics.vector.ImageVector
import com.taltezo.animetrack.R

/** One entry of the main navigation: a main page's route, label and icons. */
data class BottomNavItem(
    val route: String,
    @StringRes val titleRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)

/** Every main page the bar can show, in the order of buildMainPages. */
val bottomNavItems = listOf(
    BottomNavItem("home", R.string.nav_home, Icons.Filled.Home, Icons.Outlined.Home),
    BottomNavItem("favorites", R.string.bottom_nav_favorites, Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder),
    BottomNavItem("timeline", R.string.nav_timeline, Icons.Filled.Timeline, Icons.Outlined.Timeline),
    BottomNavItem("schedule", R.string.nav_schedule, Icons.Filled.CalendarMonth, Icons.Outlined.CalendarMonth),
    BottomNavItem("settings", R.string.nav_settings, Icons.Filled.Settings, Icons.Outlined.Settings),
)
