/*
 * Keeps reusable composable lambdas for an about screen's slots: a title, a back arrow, short
 * labels and 24 dp icons. Each is a top-level value built once, so callers pass the same instance
 * on every recomposition. Text is resolved through stringResource during composition, so it
 * follows the current locale.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Code
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R

/**
 * The explicit SemiBold weight overrides whatever weight headlineSmall carries.
 */
internal val AboutTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.about_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts.
 */
internal val BackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.common_back))
}

/**
 * The RowScope receiver fits Row-scoped content slots such as a Material3 Button's, and maxLines =
 * 1 keeps the label on one line.
 */
internal val CheckUpdateText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.about_check_update), maxLines = 1)
}

internal val DeveloperText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.about_developer), maxLines = 1)
}

/**
 * Unlike the other icons, this description is a literal, so it is not translated.
 */
internal val GitHubIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Code, contentDescription = "GitHub", modifier = Modifier.size(24.dp))
}

internal val QqGroupIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Forum, contentDescription = stringResource(R.string.about_qq_group), modifier = Modifier.size(24.dp))
}

internal val TgGroupIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Send, contentDescription = stringResource(R.string.about_tg_group), modifier = Modifier.size(24.dp))
}

internal val SponsorIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Favorite, contentDescription = stringResource(R.string.about_sponsor_label), modifier = Modifier.size(24.dp))
}

/**
 * With no maxLines, this label may wrap, unlike the other two.
 */
internal val CloseText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_close))
}
