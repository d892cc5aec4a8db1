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
internal object `ComposableSingletons$NavigationCustomizeScreenKt` {
    /**
     * Each lambda is created once, when the object initializes, and the same instance is reused
     * afterwards.
     */
    val `lambda$_120094097`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nav_custom_title),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts, and the content
     * description gives screen readers a label.
     */
    val `lambda$_1891636465`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back)
        )
    }

    val `lambda$_1496387051`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    /**
     * Draws nothing, so a slot given this lambda stays empty.
     */
    val `lambda$_243812526`: @Composable () -> Unit = {}

    val `lambda$_2080246384`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * An alpha of 0.6 fades the placeholder below ordinary onSurfaceVariant text.
     */
    val `lambda$_267878386`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.nav_custom_greeting_placeholder),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        )
    }
}
