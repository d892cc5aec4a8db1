/*
 * Holds the reusable composable pieces of the Bangumi proxy settings screen as top-level lambda
 * values: the title, back icon, lazy-list spacers, dialog title, field labels and button labels.
 * Each one reads its text from string resources when it is composed, so it follows the current
 * locale. Because each is a single top-level value, every caller that passes it as a slot argument
 * gets the same lambda object on every recomposition.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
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

/**
 * Bangumi 代理设置界面复用的组合内容
 */

internal val bangumiProxyTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.bangumi_proxy_title),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.headlineSmall,
    )
}

/**
 * The content description comes from resources so screen readers announce the localized back text,
 * not an empty label.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.common_back),
    )
}

/**
 * The LazyItemScope receiver lets this be passed straight as lazy list item content, adding 4 dp
 * of vertical space.
 */
internal val spacer4dp: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(4.dp))
}

internal val spacer16dp: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(16.dp)) }

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed
 * directly as a button's content.
 */
internal val okButtonLabel1: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.common_ok)) }

internal val cancelButtonLabel1: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.common_cancel))
}

internal val dialogTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.bangumi_proxy_dialog_title)) }

internal val domainLabel: @Composable () -> Unit = { Text(text = stringResource(R.string.bangumi_proxy_domain)) }

/**
 * Renders the same text as okButtonLabel1 but is a separate object, so changing one leaves the
 * other as it is.
 */
internal val okButtonLabel2: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.common_ok)) }

/**
 * Same text as cancelButtonLabel1, kept as its own value.
 */
internal val cancelButtonLabel2: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.common_cancel))
}

internal val httpGroupLabel: @Composable () -> Unit = { Text(text = stringResource(R.string.bangumi_proxy_http_group)) }

internal val addressLabel: @Composable () -> Unit = { Text(text = stringResource(R.string.bangumi_proxy_address)) }

internal val portLabel: @Composable () -> Unit = { Text(text = stringResource(R.string.bangumi_proxy_port)) }

internal val modifyButtonLabel1: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.bangumi_proxy_modify))
}

/**
 * Same text as modifyButtonLabel1, kept as its own value.
 */
internal val modifyButtonLabel2: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.bangumi_proxy_modify))
}
