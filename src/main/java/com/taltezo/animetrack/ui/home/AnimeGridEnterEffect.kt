/*
 * Runs only once per enterStarted flag: the first call sets it and adds seriesKey to
 * animatedSeriesKeys, and later calls do nothing.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.runtime.MutableState

internal fun AnimeGridEnterEffect(
    seriesKey: String,
    enterStarted: MutableState<Boolean>,
    animatedSeriesKeys: MutableState<Set<String>>,
) {
    if (!enterStarted.value) {
        enterStarted.value = true
        animatedSeriesKeys.value = animatedSeriesKeys.value + seriesKey
    }
}
