/*
 * Lays out the player page in a Scaffold: a top bar with the shared title and back icon, then a
 * padded column. The column holds a settings group whose one row opens the WebDAV browser, and a
 * full-width button that opens the player. It keeps no state; each action only calls the
 * navigation lambda it was given.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.ui.settings.SettingsGroup

/** The developer's player page: open the player, or browse the WebDAV server for a video. */
@Composable
fun PlayerSettingsScreen(
    onBack: () -> Unit,
    onNavigateToPlayer: () -> Unit,
    onNavigateToWebDAVBrowse: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsPlayerSettingsScreen.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsPlayerSettingsScreen.backIcon) },
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The group's heading is the WebDAV path string, and its only row goes to the browse
            // screen when tapped.
            SettingsGroup(stringResource(R.string.player_settings_webdav_path)) {
                ListItem(
                    headlineContent = { Text(stringResource(R.string.player_browse_webdav)) },
                    modifier = Modifier.clickable(onClick = onNavigateToWebDAVBrowse),
                )
            }
            // Spans the column's width under the group, with the shared play-icon label as its
            // content.
            Button(onClick = onNavigateToPlayer, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsPlayerSettingsScreen.openText)
        }
    }
}
