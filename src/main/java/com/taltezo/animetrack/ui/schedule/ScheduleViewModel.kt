/*
 * Holds the schedule's selected weekday and the repository's anime list as StateFlows for
 * ScheduleScreen to collect.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltezo.animetrack.data.AnimeRepository
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.util.getCurrentWeekday
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The schedule board's state. Weekdays here are the pager's page indices: 0 = Monday … 6 = Sunday. */
class ScheduleViewModel(animeRepository: AnimeRepository) : ViewModel() {
    /**
     * The -1 turns a weekday counted from 1 into a page index counted from 0, matching the page +
     * 1 the screen uses when filtering.
     */
    private val _selectedWeekday = MutableStateFlow(getCurrentWeekday() - 1)
    val selectedWeekday: StateFlow<Int> = _selectedWeekday

    /**
     * Collected from creation until the view model is cleared; screens see the empty list until
     * the first emission.
     */
    val animes: StateFlow<List<Anime>> =
        animeRepository.getAllAnimes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun selectWeekday(weekday: Int) {
        _selectedWeekday.value = weekday
    }
}
