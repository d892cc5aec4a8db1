/*
 * Holds ready-made composable lambdas for the Bangumi login screen: a title, a back-arrow icon and
 * a retry label. Each is built once, when the object initializes, so callers get the same lambda
 * instance every time.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.taltezo.animetrack.R

internal object ComposableSingletonsBangumiLoginScreen {
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.bangumi_login_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the content description gives
     * screen readers a label.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back)
        )
    }

    /**
     * The RowScope receiver lets this lambda fill row-scoped content slots, such as a button's
     * content.
     */
    internal val retryText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_retry))
    }
}
