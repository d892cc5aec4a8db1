/*
 * A navigation route paired with the title shown for that page.
 */
package com.taltezo.animetrack.ui.navigation

data class MainPage(val route: String, val title: String)
