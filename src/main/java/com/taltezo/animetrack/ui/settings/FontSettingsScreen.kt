package com.taltezo.animetrack.ui.settings

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.AppLanguage
import com.taltezo.animetrack.data.FontFamilyType
import com.taltezo.animetrack.data.SettingsRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The app font (system, MiSans or an imported file) and the app language. */
@Composable
fun FontSettingsScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    val repo = settingsRepository
    val family by repo.fontFamily.collectAsState(initial = FontFamilyType.SYSTEM)
    val customPath by repo.customFontPath.collectAsState(initial = "")
    val language by repo.appLanguage.collectAsState(initial = AppLanguage.SYSTEM)
    // Toasts follow IO work: resume on the main thread whatever dispatcher the composition runs on.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val context = LocalContext.current
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importFont(repo, context, uri) }
    }
    val customName = customPath.takeIf { it.isNotEmpty() }?.let { File(it).name }
    SettingsScreenScaffold(FontTitleLambda, FontBackIconLambda, onBack) {
        item(content = FontSpacer4Lambda)
        item {
            SettingsGroup(stringResource(R.string.font_select_font)) {
                Column {
                    RadioRow(stringResource(R.string.common_system), stringResource(R.string.font_system_default_desc), family == FontFamilyType.SYSTEM) {
                        scope.launch { saveFontFamily(repo, FontFamilyType.SYSTEM) }
                    }
                    RadioRow("MiSans", stringResource(R.string.font_misans_desc), family == FontFamilyType.MISANS) {
                        scope.launch { saveFontFamily(repo, FontFamilyType.MISANS) }
                    }
                    RadioRow(stringResource(R.string.font_custom_title), customName ?: stringResource(R.string.font_not_imported), family == FontFamilyType.CUSTOM) {
                        if (customName == null) {
                            Toast.makeText(context, context.getString(R.string.font_import_first), Toast.LENGTH_SHORT).show()
                        } else {
                            scope.launch { saveFontFamily(repo, FontFamilyType.CUSTOM) }
                        }
                    }
                    Button(onClick = { picker.launch(arrayOf("*/*")) }, Modifier.padding(16.dp), content = FontImportButtonLambda)
                }
            }
        }
        item(content = FontSpacer16Lambda)
        item {
            SettingsGroup(stringResource(R.string.font_language_title)) {
                Column {
                    listOf(
                        AppLanguage.SYSTEM to stringResource(R.string.common_system),
                        AppLanguage.CHINESE to "中文",
                        AppLanguage.ENGLISH to "English",
                    ).forEach { (lang, label) ->
                        RadioRow(label, null, language == lang) { scope.launch { saveAppLanguage(repo, lang, context) } }
                    }
                }
            }
        }
        item(content = FontSpacer16Lambda)
    }
}
