/*
 * Builds the ordered main page list with home always first and settings always last. Favorites,
 * timeline and schedule are added between them, in that order, only when their flag is true.
 */
package com.taltezo.animetrack.ui.navigation

fun buildMainPages(
    showFavorites: Boolean,
    showTimeline: Boolean,
    showSchedule: Boolean,
): List<MainPage> {
    val list = mutableListOf<MainPage>()
    list.add(MainPage(route = "home", title = "首页"))
    if (showFavorites) list.add(MainPage(route = "favorites", title = "收藏"))
    if (showTimeline) list.add(MainPage(route = "timeline", title = "时间线"))
    if (showSchedule) list.add(MainPage(route = "schedule", title = "看板"))
    list.add(MainPage(route = "settings", title = "设置"))
    return list
}
