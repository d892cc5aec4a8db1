package com.taltezo.animetrack.util

import com.taltezo.animetrack.model.AnimeStatus
import java.time.LocalDate

/**
 * Tidies a summary from a source site: unifies line breaks, trims each line (full-width spaces
 * too) and keeps at most one blank line between paragraphs.
 */
fun cleanSummary(summary: String): String =
    summary.replace("\r\n", "\n").replace('\r', '\n')
        .lines()
        .map { it.trim { c -> c.isWhitespace() || c == '\u3000' } }
        .joinToString("\n")
        .replace(Regex("\n{3,}"), "\n\n")
        .trim()

/** Today's weekday as Bangumi numbers it: 1 = Monday … 7 = Sunday. */
fun getCurrentWeekday(): Int = LocalDate.now().dayOfWeek.value

/**
 * Whether an anime has finished airing. A manual [airingStatusOverride] wins; then a known end
 * date that is not in the future; then the start date plus one week per episode; with no dates,
 * a completed anime counts as finished.
 */
fun computeIsFinished(
    airDate: String?,
    totalEpisodes: Int,
    status: AnimeStatus,
    airEndDate: String?,
    airingStatusOverride: Boolean? = null,
): Boolean {
    if (airingStatusOverride != null) return airingStatusOverride
    val today = LocalDate.now()
    parseDate(airEndDate)?.let { return !it.isAfter(today) }
    val start = parseDate(airDate)
    if (start != null) {
        if (totalEpisodes <= 0) return false
        return !start.plusWeeks((totalEpisodes - 1).toLong()).isAfter(today)
    }
    return status == AnimeStatus.COMPLETED
}

private fun parseDate(date: String?): LocalDate? =
    date?.trim()?.takeIf { it.isNotEmpty() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
