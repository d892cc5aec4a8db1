/*
 * Browses the configured WebDAV server folder by folder. WebDAVBrowseViewModel reads the URL and
 * credentials once, builds a WebDAVClient and lists the root, then replaces its BrowseUiState with
 * each finished listing. Paths are relative, folders end in "/", and "" is the root.
 * WebDAVBrowseScreen shows a message while unconfigured, loading or failed. Otherwise it shows a
 * list with a parent row, then folders before files. Tapping a folder loads it, and tapping a file
 * hands its relative path to onFileSelected, which the player joins onto the same base URL.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.SubdirectoryArrowLeft
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.sync.WebDAVClient
import com.taltezo.animetrack.data.sync.WebDAVEntry
import com.taltezo.animetrack.di.AppContainer
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A file or folder of the WebDAV server, as its listing gives it. */
typealias WebDAVFileItem = WebDAVEntry

/** Lists the configured WebDAV server's folders; [BrowseUiState.currentPath] is relative to its address. */
class WebDAVBrowseViewModel(private val settingsRepository: SettingsRepository) : ViewModel() {
    /**
     * Starts as loading so the screen shows the loading text until init decides.
     */
    private val _uiState = MutableStateFlow(BrowseUiState(isLoading = true))
    val uiState: StateFlow<BrowseUiState> = _uiState
    private var client: WebDAVClient? = null

    init {
        viewModelScope.launch {
            val url = settingsRepository.webdavUrl.first()
            // A blank URL leaves client null, so load, and the retry built on it, do nothing.
            if (url.isBlank()) {
                _uiState.value = BrowseUiState(isConfigured = false)
                return@launch
            }
            client = WebDAVClient(url, settingsRepository.webdavUsername.first(), settingsRepository.webdavPassword.first())
            load("")
        }
    }

    fun load(path: String) {
        val webdav = client ?: return
        // currentPath changes only on success, so after a failure it still names the last folder
        // that listed.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                // The listing runs on the IO dispatcher; only IOException is caught and turned
                // into the error text.
                val files = withContext(Dispatchers.IO) { webdav.listFolder(path) }
                // Directories sort first because false orders before true, then names compare
                // case-insensitively: "b.mkv", "Zeta" and "a" list as a, Zeta, b.mkv. The other
                // fields take BrowseUiState's defaults.
                _uiState.value = BrowseUiState(files.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() })), path)
            } catch (e: IOException) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * From the root, folder "Season1" loads "Season1/", and "Extras" inside it then loads
     * "Season1/Extras/".
     */
    fun enterFolder(folder: WebDAVFileItem) = load(_uiState.value.currentPath + folder.name + "/")

    /**
     * Drops the trailing slash, then cuts back to the previous one: "Season1/Extras/" gives
     * "Season1/", and "Season1/" gives "" for the root.
     */
    fun goUp() = load(_uiState.value.currentPath.dropLast(1).substringBeforeLast('/', "").let { if (it.isEmpty()) it else "$it/" })
}

/** Browses the WebDAV server; [onFileSelected] gets a file's path relative to the server address. */
@Composable
fun WebDAVBrowseScreen(
    onBack: () -> Unit,
    onFileSelected: (String) -> Unit,
    viewModel: WebDAVBrowseViewModel = viewModel { WebDAVBrowseViewModel(AppContainer.settingsRepository) },
) {
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsWebDAVBrowseScreen.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsWebDAVBrowseScreen.backIcon) },
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // One message at a time, in this priority: not configured, loading, then error.
            val message = when {
                !state.isConfigured -> stringResource(R.string.webdav_browse_not_configured) + "\n" + stringResource(R.string.webdav_browse_not_configured_hint)
                state.isLoading -> stringResource(R.string.webdav_browse_loading)
                state.error != null -> stringResource(R.string.webdav_browse_load_failed) + "\n" + state.error
                else -> null
            }
            if (message != null) {
                Column(Modifier.align(Alignment.Center).padding(24.dp), Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally) {
                    Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Retry only appears for a failed listing, and it reloads currentPath.
                    if (state.error != null) Button(onClick = { viewModel.load(state.currentPath) }) { Text(stringResource(R.string.common_retry)) }
                }
                // Leaves the Box early so the list is not drawn under the message.
                return@Box
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // The parent row only appears below the root.
                if (state.currentPath.isNotEmpty()) item {
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.webdav_browse_parent_dir)) },
                        leadingContent = { Icon(Icons.Rounded.SubdirectoryArrowLeft, null) },
                        modifier = Modifier.clickable(onClick = viewModel::goUp),
                    )
                }
                // Each row is keyed by its entry's path.
                items(state.files, key = { it.path }) { file ->
                    ListItem(
                        headlineContent = { Text(file.name) },
                        leadingContent = { Icon(if (file.isDirectory) Icons.Rounded.Folder else Icons.Rounded.Movie, null) },
                        modifier = Modifier.clickable {
                            // A file's path is currentPath plus its name, e.g. "Season1/ep1.mkv",
                            // which is the form openWebDAV appends to the base URL.
                            if (file.isDirectory) viewModel.enterFolder(file) else onFileSelected(state.currentPath + file.name)
                        },
                    )
                }
            }
        }
    }
}
