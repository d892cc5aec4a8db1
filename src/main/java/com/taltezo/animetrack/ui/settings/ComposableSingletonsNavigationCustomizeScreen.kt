/*
 * Holds fixed composable lambdas for the navigation customization screen: title, back icon, list
 * spacers and a greeting hint. Each is a property of one object, so every use shares one instance.
 * The two spacers take a LazyItemScope receiver, so they fit only where lazy list item content is
 * expected.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R

/** Shared composable lambdas used by the navigation customization screen. */
internal object ComposableSingletonsNavigationCustomizeScreen {
    val titleText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nav_custom_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back)
        )
    }

    /**
     * Adds 4 dp of vertical space; the receiver is not used and exists only so the lambda matches
     * an item content type.
     */
    val spacer4dp: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    /**
     * Draws nothing, for slots that require a composable.
     */
    val empty: @Composable () -> Unit = {}

    val spacer16dp: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Draws the hint in onSurfaceVariant at 60% alpha, so it reads fainter than entered text.
     */
    val greetingHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nav_custom_greeting_placeholder),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        )
    }
}
