/*
 * Keeps the home page's state and actions: one HomeUiState flow holds the filter, local search,
 * pinned ids and add-sheet state, and animeGroups combines the repository's list with the
 * list-relevant slice of that state and the series-stack setting into the cards shown. init starts
 * the startup work: an update check followed by the announcement check, and an announcement gate
 * that waits for the first frame. Adding goes through openAddSheet, search, pickResult or
 * updateForm, then saveAnime, and consumeMessages clears the one-shot flags that result.
 * filterAndSort and stackSeries are the pure steps from the full list to cards.
 */
package com.taltezo.animetrack.ui.home

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltezo.animetrack.data.AnimeRepositoryImpl
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.remote.UpdateRepository
import com.taltezo.animetrack.data.searchCovers
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.model.SearchResult
import com.taltezo.animetrack.model.SearchSource
import com.taltezo.animetrack.ui.announcement.AnnouncementViewModel
import com.taltezo.animetrack.ui.components.AddAnimeFormState
import com.taltezo.animetrack.ui.update.UpdateUiState
import com.taltezo.animetrack.ui.update.checkForUpdate
import com.taltezo.animetrack.util.cleanSummary
import com.taltezo.animetrack.util.getCurrentWeekday
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    val repository: AnimeRepositoryImpl,
    val settingsRepository: SettingsRepository,
) : ViewModel() {
    /** What the shown list depends on: the status filter, the local search and today's pinned ids. */
    data class ListParams(val filter: AnimeStatus?, val query: String, val todayPinned: Set<Int>)

    /**
     * Every change goes through update { copy }, so writes from coroutines and UI calls each apply
     * to the newest state.
     */
    val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    val announcementViewModel = AnnouncementViewModel()

    /** The update check's state; an announcement waits while an update is to be shown. */
    val updateUiState = mutableStateOf(UpdateUiState())

    /**
     * This is Compose state, not a flow, and only updateTopBarHidden writes it; MainPagerContent
     * resets it to false whenever the hide setting changes.
     */
    var isTopBarHidden by mutableStateOf(false)
        private set

    /**
     * Eager sharing keeps this collecting from construction, so allAnimes.value is the current
     * list when pinTodayUpdates reads it.
     */
    val allAnimes: StateFlow<List<Anime>> =
        repository.getAllAnimes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val todayUpdateCount: StateFlow<Int> =
        TodayUpdateCountFlow(allAnimes).stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /** The shown cards: one list per card, a whole series when stacking is on. */
    val animeGroups: StateFlow<List<List<Anime>>> = combine(
        allAnimes,
        ListParamsMappingFlow(_uiState).distinctUntilChanged(),
        settingsRepository.seriesStackEnabled,
    ) { all, params, stack -> stackSeries(filterAndSort(all, params), stack) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        viewModelScope.launch {
            // The announcement gate below starts only after the first value of firstFrameRendered
            // that TruthPredicate accepts.
            AppContainer.firstFrameRendered.first { TruthPredicate()(it) }
            FilterFlow(combine(snapshotFlow { updateUiState.value }, announcementViewModel.uiState) { update, announcement -> ShowAnnouncementCheck()(update, announcement) })
                .collect(PendingShowReleaser(this@HomeViewModel))
        }
        viewModelScope.launch { InitialSync()(this) }
        // The announcement is checked after the update, so it waits for the update dialog.
        viewModelScope.launch {
            val context = repository.context
            // Passes the installed app's versionName from the package manager, and the result is
            // read back from updateUiState right after.
            checkForUpdate(updateUiState, UpdateRepository(), context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty())
            // The update state is cleared when no update was found or when the found version
            // equals the stored skipped one. A null updateInfo gives a null versionName, which
            // matches the null in the list.
            if (updateUiState.value.updateInfo?.versionName in listOf(null, settingsRepository.skippedVersion.first())) updateUiState.value = UpdateUiState()
            announcementViewModel.checkAnnouncement()
        }
    }

    fun updateTopBarHidden(hidden: Boolean) {
        isTopBarHidden = hidden
    }

    fun setFilter(filter: AnimeStatus?) = _uiState.update { it.copy(selectedFilter = filter) }

    /**
     * Opening and closing the search both clear the query, so a closed search never filters the
     * list.
     */
    fun setLocalSearchActive(active: Boolean) =
        _uiState.update { it.copy(isLocalSearchActive = active, localSearchQuery = "") }

    fun setLocalSearchQuery(query: String) = _uiState.update { it.copy(localSearchQuery = query) }

    fun selectAnime(id: Int) = _uiState.update { it.copy(selectedAnimeId = id) }

    fun clearSelection() = _uiState.update { it.copy(selectedAnimeId = null) }

    /** Puts the anime that air today and are not finished at the top of the list. */
    fun pinTodayUpdates() = _uiState.update { state ->
        val today = getCurrentWeekday()
        // This pins a snapshot of the current list: anime added or changed later are not pinned
        // until this runs again.
        state.copy(todayUpdatePinnedIds = allAnimes.value.filter { it.airWeekday == today && !it.isFinished }.map { it.id }.toSet())
    }

    /** Opens the add sheet without the results of an earlier search. */
    fun openAddSheet() {
        _searchResults.value = emptyList()
        _uiState.update { it.copy(showAddDialog = true) }
    }

    /**
     * Resets the form and error but keeps the search results; openAddSheet clears those on the
     * next open.
     */
    fun closeAddSheet() = _uiState.update { it.copy(showAddDialog = false, addFormState = AddAnimeFormState(), addError = null) }

    fun updateForm(form: AddAnimeFormState) = _uiState.update { it.copy(addFormState = form, addError = null) }

    /**
     * Clears the one-shot flags after the UI has shown their messages, so they are not shown
     * twice.
     */
    fun consumeMessages() = _uiState.update { it.copy(isDuplicate = false, showCompletedMessage = false, animeAdded = false) }

    private val _searchResults = MutableStateFlow<List<SearchResult>>(emptyList())
    val searchResults: StateFlow<List<SearchResult>> = _searchResults.asStateFlow()

    fun search(query: String) {
        viewModelScope.launch {
            // Any Exception from the search is logged and shown as an empty result list instead of
            // failing the coroutine.
            _searchResults.value = try {
                repository.searchCovers(query, SearchSource.ALL)
            } catch (e: Exception) {
                Log.w("AnimeTrack", "Search failed", e)
                emptyList()
            }
        }
    }

    /** Fills the add form from a Bangumi or TMDB search result, with its score when [withScore]. */
    fun pickResult(result: SearchResult, withScore: Boolean) = updateForm(
        AddAnimeFormState(
            title = result.title,
            totalEpisodes = result.episodeCount ?: 0,
            rating = result.score?.toFloat()?.takeIf { withScore },
            coverUrl = result.coverUrl,
            airDate = result.airDate,
            summary = result.summary?.let(::cleanSummary),
            bangumiId = result.sourceId.takeIf { result.source == SearchSource.BANGUMI },
            tmdbId = result.sourceId.takeIf { result.source == SearchSource.TMDB },
        )
    )

    fun saveAnime() {
        // The form is read before the coroutine starts, so edits made while saving do not change
        // what is saved.
        val form = _uiState.value.addFormState
        // animeAdded is reset first, so the check after saving reflects only this save.
        _uiState.update { it.copy(isSaving = true, animeAdded = false) }
        viewModelScope.launch {
            saveAnimeBody(form)
            _uiState.update { it.copy(isSaving = false) }
            if (_uiState.value.animeAdded) AppContainer.usageStatsRepository.recordAnimeAdded()
        }
    }

    fun changeStatus(anime: Anime, status: AnimeStatus) {
        viewModelScope.launch {
            // Completion is counted only on a real change to COMPLETED, judged from the anime
            // passed in before its status is updated.
            if (status == AnimeStatus.COMPLETED && anime.status != status) AppContainer.usageStatsRepository.recordAnimeCompleted()
            updateAnimeStatus(anime, status)
        }
    }

    fun dismissBanner() = _uiState.update { it.copy(isBannerDismissed = true) }

    fun deleteAnime(anime: Anime) {
        viewModelScope.launch { repository.deleteAnime(anime) }
        // The selection is cleared at once, without waiting for the delete to finish.
        clearSelection()
    }
}

/** Keeps the anime of [ListParams.filter] whose title holds the query, pinned ones first. */
internal fun filterAndSort(all: List<Anime>, params: HomeViewModel.ListParams): List<Anime> {
    val query = params.query.trim()
    // With no filter, the order is WatchingFirstComparator and then activity date. COMPLETED sorts
    // by finish date descending, and any other status by activity date descending.
    val order = when (params.filter) {
        null -> ThenByActivityDateComparator(WatchingFirstComparator())
        AnimeStatus.COMPLETED -> FinishDateDescendingComparator()
        else -> ActivityDateDescendingComparator()
    }
    // The query is trimmed, so a blank one keeps every title. Pinned ids sort first because false
    // sorts before true: with pinned {3}, ids 1 and 3 come out as 3, 1, and each group then
    // follows order.
    return all
        .filter { params.filter == null || it.status == params.filter }
        .filter { it.title.contains(query, ignoreCase = true) }
        .sortedWith(compareBy<Anime> { it.id !in params.todayPinned }.then(order))
}

/** One card per anime, or per series (same seriesKey, placed where its first one sorts). */
internal fun stackSeries(list: List<Anime>, stack: Boolean): List<List<Anime>> =
    if (stack) list.groupBy { it.seriesKey ?: "#${it.id}" }.values.toList() else list.map { listOf(it) }
