/*
 * Holds ready-made composable lambdas that show localized labels for account actions: manage,
 * cancel, logout and title labels in three matching sets for the user, bilibili and bangumi
 * accounts, plus labels for changing the avatar. Each lambda is a val on the object, so it is
 * built once and the same instance is passed to a slot on every recomposition. Lambdas with a
 * RowScope receiver fit row-shaped slots such as button content, and the plain ones fit slots
 * without a receiver. There is no mutable state and no required call order.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.taltezo.animetrack.R

/** 账号管理面板对话框 */
internal object ComposableSingletonsAccountPanelDialog {
    /**
     * The label is looked up through stringResource at composition time, so it follows the current
     * locale rather than being fixed when the object is created.
     */
    internal val userManage: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_account_management)) }

    internal val userCancel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    /**
     * Logout is tinted with the theme's error color, read from MaterialTheme during composition,
     * so it follows whichever color scheme is active.
     */
    internal val userLogout: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_logout), color = MaterialTheme.colorScheme.error) }

    internal val userTitle: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_anime_track_account)) }

    internal val bilibiliManage: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_account_management)) }

    internal val bilibiliCancel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    internal val bilibiliLogout: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_logout), color = MaterialTheme.colorScheme.error) }

    internal val bilibiliTitle: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_bilibili_account)) }

    internal val bangumiManage: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_account_management)) }

    internal val bangumiCancel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    internal val bangumiLogout: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_logout), color = MaterialTheme.colorScheme.error) }

    internal val bangumiTitle: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_bangumi_account)) }

    internal val selectImage: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_select_image)) }

    internal val avatarCancel: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    internal val changeAvatar: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_change_avatar)) }

    internal val resetAvatar: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_reset_avatar)) }

    /**
     * blank and empty both draw nothing, giving a slot that needs content a no-op value.
     */
    internal val blank: @Composable () -> Unit = {}

    internal val empty: @Composable () -> Unit = {}
}
