/*
 * Declares the two TMDB calls in use, a tv search and a tv detail lookup, both asking for zh-CN
 * text by default.
 */
package com.taltezo.animetrack.data.network

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TmdbApi {
    @GET("search/tv")
    suspend fun searchTv(@Query("query") query: String, @Query("language") language: String = "zh-CN"): TmdbSearchResponse

    @GET("tv/{id}")
    suspend fun getTvDetail(@Path("id") id: Int, @Query("language") language: String = "zh-CN"): TmdbTvDetail
}
