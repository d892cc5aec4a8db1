/*
 * Shows the feature switches and the rating-standard choice as a settings list. Each switch reads
 * its current value from a Boolean flow on the settings repository and, when tapped, launches the
 * matching suspend setter in one coroutine scope shared by the whole screen. The two rating rows
 * work the same way over a single flow of the rating standard. Every control therefore shows the
 * stored value and changes only after the repository emits the new one.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.RatingStandard
import com.taltezo.animetrack.data.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** The feature switches and the rating standard. */
@Composable
fun FeaturesScreen(settingsRepository: SettingsRepository, onBack: () -> Unit) {
    val repo = settingsRepository
    // Remembered with the composition, so writes launched from taps are cancelled if the screen
    // leaves the composition before they finish.
    val scope = rememberCoroutineScope()
    // Until the flow emits, the source standard is assumed, so the source row is drawn selected
    // for the first frames even when manual is stored.
    val rating by repo.ratingStandard.collectAsState(initial = RatingStandard.SOURCE)

    // Builds one switch row from a settings flow, the value to show before that flow emits, two
    // string resource ids and a setter taking the repository and the new value; it closes over
    // this screen's scope and repository.
    @Composable
    fun Toggle(flow: Flow<Boolean>, default: Boolean, title: Int, desc: Int, set: suspend (SettingsRepository, Boolean) -> Unit) {
        // The switch is bound to the stored value rather than to local state, so a tap shows its
        // result once the setter's write comes back through the flow.
        val checked by flow.collectAsState(initial = default)
        SwitchRow(stringResource(title), stringResource(desc), checked) { scope.launch { set(repo, it) } }
    }

    SettingsScreenScaffold(FeaturesTitleLambda, FeaturesBackIconLambda, onBack) {
        item(content = FeaturesSpacer4Lambda)
        item {
            SettingsGroup(stringResource(R.string.features_watching)) {
                Column {
                    Toggle(repo.autoCompleteEnabled, true, R.string.features_auto_complete, R.string.features_auto_complete_desc, ::setAutoCompleteEnabled)
                    Toggle(repo.completedToastEnabled, true, R.string.features_completed_celebration, R.string.features_completed_celebration_desc, ::setCompletedToastEnabled)
                }
            }
        }
        item(content = FeaturesSpacer16Lambda)
        item {
            SettingsGroup(stringResource(R.string.features_anime_display)) {
                Column {
                    // Series stacking is shown as off until its flow emits, while every other
                    // switch on this screen is shown as on.
                    Toggle(repo.seriesStackEnabled, false, R.string.features_series_stack, R.string.features_series_stack_desc, ::setSeriesStackEnabled)
                    Toggle(repo.shareButtonEnabled, true, R.string.developer_share_button, R.string.developer_share_button_desc, ::setShareButtonEnabled)
                    Toggle(repo.showSearchButton, true, R.string.features_search_button, R.string.features_search_button_desc, ::setShowSearchButton)
                    Toggle(repo.showCalendarButton, true, R.string.features_calendar_preview_button, R.string.features_calendar_preview_button_desc, ::setShowCalendarButton)
                }
            }
        }
        item(content = FeaturesSpacer16Lambda)
        item {
            SettingsGroup(stringResource(R.string.features_update_reminder)) {
                // A single switch, so no Column wraps it as in the other groups.
                Toggle(repo.showUpdateBanner, true, R.string.features_today_update_reminder, R.string.features_today_update_reminder_desc, ::setShowUpdateBanner)
            }
        }
        item(content = FeaturesSpacer16Lambda)
        item {
            SettingsGroup(stringResource(R.string.features_rating_standard)) {
                Column {
                    // The row matching the collected standard is drawn selected, and each row
                    // launches its own setter rather than one shared setter taking the choice.
                    RadioRow(stringResource(R.string.features_rating_standard_source), stringResource(R.string.features_rating_standard_source_desc), rating == RatingStandard.SOURCE) {
                        scope.launch { setRatingStandardToSource(repo) }
                    }
                    RadioRow(stringResource(R.string.features_rating_standard_manual), stringResource(R.string.features_rating_standard_manual_desc), rating == RatingStandard.MANUAL) {
                        scope.launch { setRatingStandardToManual(repo) }
                    }
                    Text(
                        stringResource(R.string.features_rating_standard_notice),
                        Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        item(content = FeaturesSpacer16Lambda)
    }
}
