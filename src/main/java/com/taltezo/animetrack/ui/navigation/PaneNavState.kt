/*
 * Bundles a pane's nav controller, visibility and width with callbacks to close it or navigate.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.navigation.NavHostController
import androidx.compose.ui.unit.Dp

class PaneNavState(
    val navController: NavHostController,
    val isPaneVisible: Boolean,
    val paneWidth: Dp,
    val closePane: () -> Unit,
    val navigateTo: (String) -> Unit,
)
