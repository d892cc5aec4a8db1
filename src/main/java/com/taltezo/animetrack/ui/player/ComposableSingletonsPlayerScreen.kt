/*
 * Holds fixed composable pieces for the player screen: a back icon, a skip icon with a small label
 * drawn over it, a round slider thumb, and the contents of four button rows. Each is a property of
 * an object, so it is built once and every caller passes the same lambda instance. The lambdas
 * with a RowScope receiver fit row-shaped slots such as Material3 button content. All visible
 * strings except the skip label come from string resources, so they follow the app's locale.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Cloud
import androidx.compose.material.icons.rounded.InsertDriveFile
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltezo.animetrack.R

object ComposableSingletonsPlayerScreen {
    // Shared composable lambdas of the player screen that capture no state

    internal val backIcon: @Composable () -> Unit = @Composable {
        // Size and white tint are fixed here, so the icon does not take its color from the theme;
        // the resource description lets screen readers announce it.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }

    internal val skipIcon: @Composable () -> Unit = @Composable {
        // Center alignment stacks both children on the same center point, and the Text, added
        // later, draws on top of the icon.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center,
        ) {
            // The graphicsLayer scale applies only when drawing, so the icon still takes up 28dp
            // in layout.
            Icon(
                imageVector = Icons.Rounded.Replay,
                contentDescription = stringResource(R.string.player_skip_forward),
                modifier = Modifier
                    .size(28.dp)
                    .graphicsLayer { scaleX = -1f }, // Mirror horizontally
                tint = Color.White,
            )
            // The label is a fixed literal at 7sp bold; the 2dp top padding moves it slightly
            // below the box's center.
            Text(
                modifier = Modifier.padding(top = 2.dp),
                text = "85",
                fontSize = 7.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    /**
     * The SliderState argument is not read, so the thumb looks the same at every slider value;
     * 24dp minus 5dp padding on each side leaves a white circle 14dp across.
     */
    internal val sliderThumb: @Composable (SliderState) -> Unit =
        @Composable {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .padding(5.dp)
                    .background(Color.White, CircleShape),
            )
        }

    /**
     * Holds only the text label, with no icon.
     */
    internal val backText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.common_back))
    }

    internal val retryText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.common_retry))
    }

    /**
     * The icon has no content description, so the text that follows is what gets read aloud; the
     * spacer keeps 8dp between the icon and the text.
     */
    internal val browseText: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Cloud,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(R.string.player_browse_webdav))
    }

    /**
     * Uses the same icon, spacer and text layout as browseText, with a different icon and string.
     */
    internal val localFileText: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.InsertDriveFile,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(R.string.player_select_local_file))
    }
}
