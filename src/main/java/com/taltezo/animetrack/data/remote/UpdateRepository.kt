package com.taltezo.animetrack.data.remote

import com.google.gson.Gson
import com.taltezo.animetrack.data.network.RetrofitClient
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/** A release of the app: its version, notes and the APK with its SHA-256. */
data class UpdateInfo(
    val versionName: String,
    val changelog: String,
    val downloadUrl: String,
    val sha256: String,
    val forceUpdate: Boolean,
)

/** Reads the app's releases from the update server: the notes of one version, and the latest release. */
class UpdateRepository(private val baseUrl: String = RetrofitClient.baseUrl("update", "https://account.invalid/api/update/")) {
    private val client = OkHttpClient()

    /** The notes of release [tag], or "" when the server has no such release. */
    suspend fun getCurrentVersionChangelog(tag: String): String =
        get("${baseUrl}releases/$tag") { response ->
            if (response.code == 404) "" else Gson().fromJson(body(response), UpdateInfo::class.java).changelog
        }

    /** The latest release when it is newer than [currentVersion], else null. */
    suspend fun checkForUpdate(currentVersion: String): UpdateInfo? {
        val latest = get("${baseUrl}releases/latest") { Gson().fromJson(body(it), UpdateInfo::class.java) }
        return latest.takeIf { compareVersions(it.versionName, currentVersion) > 0 }
    }

    /** Saves the file at [url] as [target] and returns its SHA-256 in hex. */
    suspend fun download(url: String, target: File): String = get(url) { response ->
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = checked(response).bytes()
        target.writeBytes(bytes)
        digest.update(bytes)
        digest.digest().joinToString("") { "%02x".format(it) }
    }

    private suspend fun <T> get(url: String, read: (Response) -> T): T = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use(read)
    }

    private fun checked(response: Response): ResponseBody {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        return response.body!!
    }

    private fun body(response: Response): String = checked(response).string()
}

/** Compares versions such as "v0.5.0-beta" by their numbers, part by part. */
fun compareVersions(a: String, b: String): Int {
    val x = Regex("\\d+").findAll(a).map { it.value.toInt() }.toList()
    val y = Regex("\\d+").findAll(b).map { it.value.toInt() }.toList()
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

