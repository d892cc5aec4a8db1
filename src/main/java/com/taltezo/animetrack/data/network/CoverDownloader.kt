package com.taltezo.animetrack.data.network

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads covers into the app's files, so they show without the network. */
object CoverDownloader {
    private val client = OkHttpClient()

    suspend fun downloadAndLocalize(context: Context, url: String?, bangumiId: Int): String? =
        downloadAndLocalizeById(context, url, bangumiId, "bangumi")

    /**
     * Saves [url] as covers/<source>_<id> and returns the file's path; a url that is not http(s)
     * comes back as it is, and a failed download gives null.
     */
    suspend fun downloadAndLocalizeById(context: Context, url: String?, id: Int, source: String): String? {
        if (url == null || !url.startsWith("http")) return url
        return withContext(Dispatchers.IO) {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val file = File(File(context.filesDir, "covers").apply { mkdirs() }, "${source}_$id")
                file.writeBytes(response.body!!.bytes())
                file.absolutePath
            }
        }
    }
}
