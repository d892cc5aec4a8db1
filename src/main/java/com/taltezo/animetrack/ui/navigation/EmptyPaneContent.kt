package com.taltezo.animetrack.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

// Destination content that draws nothing
internal val emptyPaneContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {}
