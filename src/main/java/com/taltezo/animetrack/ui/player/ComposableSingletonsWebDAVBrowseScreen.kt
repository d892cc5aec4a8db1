/*
 * Holds the fixed title and back icon for the WebDAV browse screen. They are built once as object
 * properties, so callers reuse the same lambda instances.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.taltezo.animetrack.R

object ComposableSingletonsWebDAVBrowseScreen {
    // Shared composable lambdas of the WebDAV browse screen that capture no state

    internal val titleText: @Composable () -> Unit = @Composable {
        // Uses the headlineSmall theme style with SemiBold forced on top.
        Text(
            text = stringResource(R.string.webdav_browse_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
        )
    }

    internal val backIcon: @Composable () -> Unit = @Composable {
        // Uses the default icon size and tint, taking its color from the surrounding container.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }
}
