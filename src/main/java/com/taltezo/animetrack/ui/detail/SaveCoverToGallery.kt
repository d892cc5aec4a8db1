package com.taltezo.animetrack.ui.detail

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private val coverClient = OkHttpClient()

/** Reads a cover from its http(s) URL, or from the local file a downloaded cover is kept in. */
internal fun readCoverBytes(url: String): ByteArray =
    if (url.startsWith("http")) {
        coverClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body!!.bytes()
        }
    } else {
        File(url.removePrefix("file://")).readBytes()
    }

/**
 * Saves the cover as a JPEG under Pictures/AnimeTrack in the gallery and tells the user how it
 * went: a cover that cannot be read, one that is not an image, a refused insert or a failed write.
 * The toasts are shown on the main thread.
 */
internal suspend fun saveCoverToGallery(context: Context, coverUrl: String): Unit = withContext(Dispatchers.Main) {
    val bytes = try {
        withContext(Dispatchers.IO) { readCoverBytes(coverUrl) }
    } catch (e: Exception) {
        showLoadCoverFailedToast(context)
        return@withContext
    }
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    if (bitmap == null) {
        showGetImageFailedToast(context)
        return@withContext
    }
    try {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "cover_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/AnimeTrack")
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri == null) {
            showSaveFailedToast(context)
            return@withContext
        }
        withContext(Dispatchers.IO) {
            resolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
        showCoverSavedToast(context)
    } catch (e: Exception) {
        showSaveFailedWithReasonToast(context, e)
    }
}
