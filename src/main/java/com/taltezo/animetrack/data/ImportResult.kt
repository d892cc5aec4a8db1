package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus

/** What a Markdown import file holds, counted per status, before anything is saved. */
data class ImportResult(
    val animes: List<Anime>,
    val watchingCount: Int,
    val completedCount: Int,
    val plannedCount: Int,
    val droppedCount: Int
)

/**
 * Reads the import format: a heading (`## Watching`, `## Completed`, `## Plan to watch`,
 * `## Dropped`) sets the status of the list items (`- Title`) below it, plan to watch before
 * any heading. Other lines are skipped.
 */
fun parseMarkdownImport(text: String): ImportResult {
    var status = AnimeStatus.PLAN_TO_WATCH
    val animes = mutableListOf<Anime>()
    text.lineSequence().map { it.trim() }.forEach { line ->
        if (line.startsWith("#")) {
            val name = line.trimStart('#').trim().uppercase().replace(' ', '_')
            AnimeStatus.entries.firstOrNull { it.name == name }?.let { status = it }
        } else if (line.startsWith("- ") || line.startsWith("* ")) {
            val title = line.substring(2).trim()
            if (title.isNotEmpty()) animes.add(Anime(title = title, status = status))
        }
    }
    return ImportResult(
        animes,
        animes.count { it.status == AnimeStatus.WATCHING },
        animes.count { it.status == AnimeStatus.COMPLETED },
        animes.count { it.status == AnimeStatus.PLAN_TO_WATCH },
        animes.count { it.status == AnimeStatus.DROPPED }
    )
}

/** Writes every anime in the format [parseMarkdownImport] reads. */
fun exportMarkdown(animes: List<Anime>): String = buildString {
    AnimeStatus.entries.forEach { status ->
        val titles = animes.filter { it.status == status }.map { it.title }
        if (titles.isNotEmpty()) {
            append("## ").append(status.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }).append('\n')
            titles.forEach { append("- ").append(it).append('\n') }
            append('\n')
        }
    }
}

/** The same anime: same title (ignoring case), or the same Bangumi or TMDB id. */
fun Anime.isDuplicateOf(other: Anime): Boolean =
    title.trim().equals(other.title.trim(), ignoreCase = true) ||
        (bangumiId != null && bangumiId == other.bangumiId) ||
        (tmdbId != null && tmdbId == other.tmdbId)
