/*
 * Holds fixed composable pieces for the player settings screen: a title, a back icon and the
 * content of an open-player button. Each is a property of an object, built once, so callers reuse
 * the same lambda instance. The RowScope lambda fits row-shaped slots such as button content.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R

object ComposableSingletonsPlayerSettingsScreen {
    // Shared composable lambdas of the player settings screen that capture no state

    internal val titleText: @Composable () -> Unit = @Composable {
        // Takes its style from MaterialTheme, then forces SemiBold on top of the theme's weight.
        Text(
            text = stringResource(R.string.player_settings_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
        )
    }

    internal val backIcon: @Composable () -> Unit = @Composable {
        // No size or tint is given, so the Icon uses its default size and the content color of the
        // surrounding container.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    /**
     * The icon is 18dp with a 6dp gap and no content description, so the text alone labels the
     * button.
     */
    internal val openText: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(text = stringResource(R.string.player_settings_open_player))
    }
}
