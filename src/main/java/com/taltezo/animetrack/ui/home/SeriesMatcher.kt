package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime

/** Finds which anime belong to one series, so that the home list can stack them. */
object SeriesMatcher {
    private val BRACKETS = Regex("[(（\\[【].*?[)）\\]】]")
    private val SEASON = Regex(
        "第[0-9一二三四五六七八九十]+[季期部章]|\\d+(st|nd|rd|th)\\s*season|season\\s*\\d+|part\\s*\\d+|\\bs\\d+\\b|续篇|剧场版|final season",
        RegexOption.IGNORE_CASE,
    )
    private val NOISE = Regex("[\\p{P}\\p{S}\\s\u3000]+")
    private val TRAILING_NUMBER = Regex("(\\d+|ii|iii|iv)$")

    /** The series of [title]: the title without season marks, brackets, punctuation or a last number. */
    fun seriesKeyOf(title: String): String {
        val base = title.lowercase().replace(BRACKETS, " ").replace(SEASON, " ").replace(NOISE, "")
        return base.replace(TRAILING_NUMBER, "").ifEmpty { base.ifEmpty { title.trim() } }
    }

    /** The anime whose stored key differs from their series, each with its new key. */
    fun assignSeriesKeys(animes: List<Anime>): List<Anime> = animes.mapNotNull { anime ->
        val key = seriesKeyOf(anime.title)
        if (key == anime.seriesKey) null else anime.copy(seriesKey = key)
    }
}
