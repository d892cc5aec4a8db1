package com.taltezo.animetrack.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.taltezo.animetrack.model.Anime

/** The app's Room database; Room builds [AnimeDatabase_Impl] by name. */
@Database(entities = [Anime::class], version = 18, exportSchema = false)
abstract class AnimeDatabase : RoomDatabase() {
    abstract fun animeDao(): AnimeDao
}
