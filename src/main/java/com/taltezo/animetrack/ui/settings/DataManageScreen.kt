/*
 * Imports a Markdown anime list through a system file picker, shows a preview, and exports the
 * whole list to a chosen file. Import reads and parses the file, then filters out anime that
 * duplicate existing ones and holds the result in preview, which opens the preview dialog.
 * Confirming inserts the new anime in one batch, notifies WebDAV auto-sync, and starts background
 * cover sync for them. Export writes the current list as Markdown. Both flows report through the
 * shared snackbar, and the WebDAV row only navigates away.
 */
package com.taltezo.animetrack.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.ImportResult
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.batchInsertAnimes
import com.taltezo.animetrack.data.exportMarkdown
import com.taltezo.animetrack.data.isDuplicateOf
import com.taltezo.animetrack.data.parseMarkdownImport
import com.taltezo.animetrack.data.syncCoversInBackground
import com.taltezo.animetrack.data.sync.WebDAVAutoSyncManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.ui.components.ImportPreviewDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.taltezo.animetrack.ui.settings.ComposableSingletonsDataManageScreen as Singletons

/** Import a Markdown list (with a preview), export the list to a file, and the way to WebDAV sync. */
@Composable
fun DataManageScreen(settingsRepository: SettingsRepository, onBack: () -> Unit, onNavigateToWebDAV: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = AppContainer.animeRepository
    val snackbar = remember { SnackbarHostState() }
    var showGuide by remember { mutableStateOf(false) }
    // The parsed file and the anime of it that are not in the list yet.
    var preview by remember { mutableStateOf<Pair<ImportResult, List<Anime>>?>(null) }

    // Each message gets its own coroutine, so callers don't suspend while the snackbar is on
    // screen.
    fun show(message: Int) = scope.launch { snackbar.showSnackbar(context.getString(message)) }

    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            try {
                // The file is read whole on the IO dispatcher and decoded as UTF-8. A null stream
                // throws through the !! and ends in the failed snackbar.
                val text = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() } }
                val result = parseMarkdownImport(text)
                // Takes one snapshot of the stored list instead of following later changes.
                val existing = repository.getAllAnimes().first()
                // Only duplicates of anime already stored are removed. Repeats within the imported
                // file itself are not compared against each other here.
                preview = result to result.animes.filter { anime -> existing.none { it.isDuplicateOf(anime) } }
            } catch (e: Exception) {
                show(R.string.common_failed)
            }
        }
    }
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/markdown")) { uri ->
        if (uri != null) scope.launch {
            val text = exportMarkdown(repository.getAllAnimes().first())
            // Only the write sits inside runCatching, so a write failure selects the export-failed
            // message.
            val ok = runCatching {
                withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)!!.use { it.write(text.toByteArray()) } }
            }.isSuccess
            show(if (ok) R.string.data_manage_export_success else R.string.data_manage_export_failed)
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = Singletons.titleLambda, navigationIcon = { IconButton(onClick = onBack, content = Singletons.backIconLambda) }) },
        snackbarHost = { SnackbarHost(snackbar, snackbar = Singletons.snackbarLambda) },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            item(content = Singletons.spacerSmallLambda)
            item {
                SettingsGroup(stringResource(R.string.data_manage_import_export)) {
                    Column {
                        SettingsRow(stringResource(R.string.data_manage_import_markdown), stringResource(R.string.data_manage_import_markdown_subtitle), { showGuide = true })
                        SettingsRow(stringResource(R.string.data_manage_export_data), stringResource(R.string.data_manage_export_data_subtitle), {
                            // This is only the suggested file name; the system picker lets the
                            // user change it.
                            exportLauncher.launch("animetrack_export.md")
                        })
                    }
                }
            }
            item(content = Singletons.spacerSmallLambda)
            item {
                SettingsGroup(stringResource(R.string.data_manage_cloud_sync)) {
                    SettingsRow(stringResource(R.string.data_manage_webdav_sync), stringResource(R.string.data_manage_webdav_sync_subtitle), onNavigateToWebDAV)
                }
            }
            item(content = Singletons.spacerLargeLambda)
        }
    }

    if (showGuide) {
        // The import guide is shown first, and the file picker opens only from its button.
        ModalBottomSheet(onDismissRequest = { showGuide = false }, dragHandle = Singletons.dividerLambda) {
            Column(Modifier.fillMaxWidth().padding(24.dp)) {
                Text(stringResource(R.string.data_manage_import_guide_title))
                Text(stringResource(R.string.data_manage_import_guide_format_hint), Modifier.padding(vertical = 12.dp))
                Button(onClick = {
                    showGuide = false
                    importLauncher.launch(arrayOf("text/*"))
                }, Modifier.fillMaxWidth(), content = Singletons.selectFileLambda)
            }
        }
    }

    // The second argument is the number of skipped duplicates: a file of 10 anime with 3 new ones
    // passes 7.
    preview?.let { (result, newOnes) ->
        ImportPreviewDialog(result, result.animes.size - newOnes.size, onConfirm = {
            preview = null
            scope.launch {
                // The returned ids are paired with newOnes by position below. zip stops at the
                // shorter list, so ids and anime must come back in the same order.
                val ids = repository.batchInsertAnimes(newOnes)
                WebDAVAutoSyncManager.getInstance().notifyDataChanged()
                show(R.string.common_success)
                // Launched in the repository's scope rather than the screen's, so cover syncing
                // keeps going after this screen closes.
                repository.scope.launch { repository.syncCoversInBackground(newOnes.zip(ids) { a, id -> a.copy(id = id.toInt()) }) }
            }
        }, onDismiss = { preview = null })
    }
}
