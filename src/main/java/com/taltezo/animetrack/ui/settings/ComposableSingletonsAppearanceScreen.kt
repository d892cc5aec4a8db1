/*
 * Holds the fixed parts of the appearance settings UI as composable lambdas stored once in an
 * object, so every use gets the same instance rather than a new one each composition. Lambdas with
 * a LazyItemScope receiver can only be invoked inside a lazy list item. Text and colours are read
 * from resources and the theme when composed, so language or theme changes still show.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Composable singletons for [AppearanceScreen].
 */
object ComposableSingletonsAppearanceScreen {
    /**
     * Uses the headlineSmall style but overrides its weight with SemiBold.
     */
    internal val titleText: @Composable () -> Unit =
        @Composable {
            Text(
                fontWeight = FontWeight.SemiBold,
                text = androidx.compose.ui.res.stringResource(
                    id = com.taltezo.animetrack.R.string.appearance_title
                ),
                style = androidx.compose.material3.MaterialTheme.typography.headlineSmall
            )
        }

    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and accessibility services read the
     * description string.
     */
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
     * Fixed vertical gaps between list items, with 12 dp and 16 dp variants further down.
     */
    internal val spacer4dp: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(modifier = Modifier.height(4.dp))
        }

    /**
     * Section heading in the theme's primary colour, inset 4 dp at the start, top and bottom, with
     * no end padding.
     */
    internal val modeTitle: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Text(
                modifier = Modifier.padding(
                    start = 4.dp,
                    top = 4.dp,
                    end = 0.dp,
                    bottom = 4.dp
                ),
                text = androidx.compose.ui.res.stringResource(
                    id = com.taltezo.animetrack.R.string.appearance_mode_title
                ),
                color = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
        }

    /**
     * Wraps LightPreviewContent in a lambda with no parameters so it can be passed as a ready-made
     * slot, and the dark and auto previews follow the same pattern.
     */
    internal val lightPreview: @Composable () -> Unit =
        @Composable {
            LightPreviewContent()
        }

    internal val darkPreview: @Composable () -> Unit =
        @Composable {
            DarkPreviewContent()
        }

    internal val autoPreview: @Composable () -> Unit =
        @Composable {
            AutoPreviewContent()
        }

    internal val spacer12dp: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(modifier = Modifier.height(12.dp))
        }

    internal val spacer16dp: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Spacer(modifier = Modifier.height(16.dp))
        }
}
