package com.taltezo.animetrack.data.backup

import android.content.Context
import com.google.gson.Gson
import com.taltezo.animetrack.data.AnimeRepositoryImpl
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.batchInsertAnimes
import com.taltezo.animetrack.data.isDuplicateOf
import com.taltezo.animetrack.data.sync.WebDAVClient
import com.taltezo.animetrack.model.Anime
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first

/**
 * Backs the anime list up to WebDAV and restores it. Strategy 0 is a JSON file of the list;
 * strategy 1 a ZIP of that JSON and the cover images stored under the app's files folder.
 */
object BackupManager {
    private const val FOLDER = "AnimeTrack"
    private const val JSON_ENTRY = "animetrack_backup.json"
    private const val COVERS = "covers/"

    private fun fileName(strategy: Int) = "$FOLDER/animetrack_backup." + if (strategy == 1) "zip" else "json"

    suspend fun client(settings: SettingsRepository): WebDAVClient? {
        val url = settings.webdavUrl.first()
        if (url.isBlank()) return null
        return WebDAVClient(url, settings.webdavUsername.first(), settings.webdavPassword.first())
    }

    fun createBackup(context: Context, animes: List<Anime>, strategy: Int): ByteArray {
        val json = Gson().toJson(animes).toByteArray()
        if (strategy != 1) return json
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry(JSON_ENTRY))
            zip.write(json)
            animes.mapNotNull { it.coverUrl?.removePrefix("file://") }
                .map { File(it) }
                .filter { it.isFile && it.startsWith(context.filesDir) }
                .forEach { cover ->
                    zip.putNextEntry(ZipEntry(COVERS + cover.relativeTo(context.filesDir).path))
                    zip.write(cover.readBytes())
                }
        }
        return out.toByteArray()
    }

    /** Reads a backup; a ZIP's covers go back under the files folder, where the list points. */
    fun readBackup(context: Context, data: ByteArray, strategy: Int): List<Anime> {
        var json = data
        if (strategy == 1) {
            ZipInputStream(ByteArrayInputStream(data)).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    if (entry.name == JSON_ENTRY) {
                        json = zip.readBytes()
                    } else if (entry.name.startsWith(COVERS) && !entry.name.contains("..")) {
                        File(context.filesDir, entry.name.removePrefix(COVERS))
                            .apply { parentFile?.mkdirs() }
                            .writeBytes(zip.readBytes())
                    }
                }
            }
        }
        return Gson().fromJson(json.decodeToString(), Array<Anime>::class.java).toList()
    }

    /**
     * Merge keeps every stored anime and adds only the backup's new ones (the rest are counted as
     * skipped); overwrite replaces the whole list with the backup.
     */
    suspend fun restore(repository: AnimeRepositoryImpl, backup: List<Anime>, overwrite: Boolean): RestoreResult {
        val existing = repository.getAllAnimes().first()
        if (overwrite) {
            existing.forEach { repository.animeDao.deleteAnime(it) }
            repository.batchInsertAnimes(backup)
            return RestoreResult(backup.size, backup.size, 0)
        }
        val newOnes = backup.filter { anime -> existing.none { it.isDuplicateOf(anime) } }
        repository.batchInsertAnimes(newOnes.map { it.copy(id = 0) })
        return RestoreResult(backup.size, newOnes.size, backup.size - newOnes.size)
    }

    /** Uploads the current list; throws when WebDAV is not set up or the upload fails. */
    suspend fun backupToWebDAV(context: Context, settings: SettingsRepository, repository: AnimeRepositoryImpl, strategy: Int) {
        val client = client(settings) ?: throw IOException("WebDAV is not set up")
        try {
            client.createFolder(FOLDER)
        } catch (e: IOException) {
            // The folder exists already.
        }
        client.upload(fileName(strategy), createBackup(context, repository.getAllAnimes().first(), strategy))
    }

    suspend fun restoreFromWebDAV(
        context: Context, settings: SettingsRepository, repository: AnimeRepositoryImpl, strategy: Int, overwrite: Boolean
    ): RestoreResult {
        val client = client(settings) ?: throw IOException("WebDAV is not set up")
        return restore(repository, readBackup(context, client.download(fileName(strategy)), strategy), overwrite)
    }
}
