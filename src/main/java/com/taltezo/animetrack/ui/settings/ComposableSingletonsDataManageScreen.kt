/*
 * Holds fixed composable lambdas for the data management screen: a title, a back arrow icon, a
 * themed snackbar, two list spacers, a small rounded bar and a file-selection label. Each lambda
 * is created once as a property of a singleton object, so callers can pass the same instance on
 * every recomposition instead of building a new one.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltezo.animetrack.R
import com.taltezo.animetrack.ui.components.SquircleShape

/**
 * 数据管理界面的组合 Lambda
 */
object ComposableSingletonsDataManageScreen {
    internal val titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.data_manage_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back)
        )
    }
    /**
     * Passing the SnackbarData through lets the host supply the message and action, while the
     * inverse surface colors are set here.
     */
    internal val snackbarLambda: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            data,
            containerColor = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface
        )
    }
    /**
     * Uses a LazyItemScope receiver, like the large spacer, so it can be passed directly as lazy
     * list item content.
     */
    internal val spacerSmallLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(4.dp))
    }
    internal val spacerLargeLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(80.dp))
    }
    /**
     * Padding comes first, so the 12 dp gap sits above the 32 by 4 dp bar. Clip must come before
     * background so the color is drawn inside the shape; in the other order the fill would be a
     * plain rectangle.
     */
    internal val dividerLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .padding(top = 12.dp)
                .width(32.dp)
                .height(4.dp)
                .clip(SquircleShape(2.dp))
                .background(MaterialTheme.colorScheme.outlineVariant)
        )
    }
    /**
     * The RowScope receiver lets this label fill slots that supply a row scope; it only sets text
     * size and weight.
     */
    internal val selectFileLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.data_manage_select_file),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
