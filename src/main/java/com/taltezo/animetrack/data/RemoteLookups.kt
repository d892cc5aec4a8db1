package com.taltezo.animetrack.data

import android.util.Log
import com.taltezo.animetrack.data.network.BangumiSearchRequest
import com.taltezo.animetrack.data.network.BangumiSubjectDetail
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.TmdbTvDetail

/** Bangumi anime whose name matches [keyword]; throws when the request fails. */
suspend fun AnimeRepositoryImpl.searchBangumi(keyword: String): List<BangumiSubjectDetail> =
    RetrofitClient.bangumiApi.searchSubjects(BangumiSearchRequest(keyword)).data.orEmpty()

/** The Bangumi subject [id], or null when it cannot be had. */
suspend fun AnimeRepositoryImpl.fetchBangumiDetail(id: Int): BangumiSubjectDetail? = try {
    RetrofitClient.bangumiApi.getSubject(id)
} catch (e: Exception) {
    Log.w("AnimeTrack", "Bangumi detail $id failed", e)
    null
}

/** The TMDB show [id]; throws when the request fails. */
suspend fun AnimeRepositoryImpl.getTmdbTvDetail(id: Int): TmdbTvDetail = RetrofitClient.tmdbApi.getTvDetail(id)
