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
     * Each val in this object is one shared lambda instance. The string and theme colour are read
     * only when it runs in composition, so locale and theme changes still apply.
     */
    internal val `lambda-1`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_account_management)) }

    internal val `lambda-2`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    /**
     * Logout is drawn in the theme's error colour to set it apart from the neutral actions.
     */
    internal val `lambda-3`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_logout), color = MaterialTheme.colorScheme.error) }

    /**
     * Title for this account's section. Each account type repeats the same management, cancel and
     * logout labels.
     */
    internal val `lambda-4`: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_anime_track_account)) }

    internal val `lambda-5`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_account_management)) }

    internal val `lambda-6`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    internal val `lambda-7`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_logout), color = MaterialTheme.colorScheme.error) }

    internal val `lambda-8`: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_bilibili_account)) }

    /**
     * The RowScope receiver matches the Row-based content slots of Material buttons.
     */
    internal val `lambda-9`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_account_management)) }

    internal val `lambda-10`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    internal val `lambda-11`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_logout), color = MaterialTheme.colorScheme.error) }

    internal val `lambda-12`: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_bangumi_account)) }

    internal val `lambda-13`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_select_image)) }

    internal val `lambda-14`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.common_cancel)) }

    internal val `lambda-15`: @Composable () -> Unit = @Composable { Text(stringResource(R.string.account_panel_change_avatar)) }

    internal val `lambda-16`: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.account_panel_reset_avatar)) }

    internal val `lambda-17`: @Composable () -> Unit = {}

    internal val `lambda-18`: @Composable () -> Unit = {}
}
