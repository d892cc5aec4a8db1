package com.taltezo.animetrack.ui.navigation

import androidx.navigation.NavType
import androidx.navigation.navArgument

/** Route names and rules shared by the fullscreen host and the side pane. */
object Routes {
    /**
     * (from, to) pairs of secondary pages opened from another page; in the pane, back from `to`
     * returns to `from` instead of closing the pane.
     */
    val secondaryTransitions = listOf(
        "dataManage" to "webdavSync",
        "webdavSync" to "webdavAutoSync",
        "login" to "userLogin",
        "userLogin" to "userRegister",
        "login" to "bilibiliLogin",
        "login" to "bangumiLogin",
        "login" to "bangumiAccount",
        "about" to "developer",
        "developer" to "playerSettings",
    )

    private val paneRoutes = setOf(
        "animeDetail", "about", "navigationCustomize", "appearance", "features", "bangumiProxy",
        "fontSettings", "dataManage", "webdavSync", "webdavAutoSync", "updateNotification", "login",
        "bilibiliLogin", "bangumiLogin", "bangumiAccount", "userLogin", "userRegister", "developer",
        "playerSettings",
    )

    /** Routes that open in the side pane on wide screens; the player and others go fullscreen. */
    fun isPaneRoute(route: String): Boolean = route.substringBefore('/').substringBefore('?') in paneRoutes

    fun isAnimeDetailRoute(route: String): Boolean = route.startsWith("animeDetail/")

    val animeDetailArguments = listOf(
        navArgument("animeId") { type = NavType.IntType },
        navArgument("coverUrl") { type = NavType.StringType; nullable = true; defaultValue = null },
    )

    fun player(id: Int): String = "player/$id"
}
