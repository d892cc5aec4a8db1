/*
 * Supplies the Bangumi account screen's fixed title, back icon and logout label as composable
 * lambdas that are held once in an object and reused across recompositions.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Composable singletons for [BangumiAccountScreen].
 */
object ComposableSingletonsBangumiAccountScreen {
    /**
     * Same SemiBold headlineSmall title as the appearance screen, but with the account title
     * string.
     */
    internal val titleText: @Composable () -> Unit =
        @Composable {
            Text(
                fontWeight = FontWeight.SemiBold,
                text = androidx.compose.ui.res.stringResource(
                    id = com.taltezo.animetrack.R.string.bangumi_account_title
                ),
                style = androidx.compose.material3.MaterialTheme.typography.headlineSmall
            )
        }

    internal val backIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = androidx.compose.ui.res.stringResource(
                    id = com.taltezo.animetrack.R.string.common_back
                )
            )
        }

    /**
     * The RowScope receiver means this label can only be invoked inside a row-scoped slot, such as
     * a button's content, and it keeps the default text style.
     */
    internal val logoutText: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = androidx.compose.ui.res.stringResource(
                    id = com.taltezo.animetrack.R.string.bangumi_account_logout
                )
            )
        }
}
