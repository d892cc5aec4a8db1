/*
 * Provides the Room database for a single `anime` table. It builds the open delegate that creates,
 * drops and validates that table, registers the table for change tracking and hands out a lazily
 * built DAO. On opening, Room runs createAllTables for a new file, then onValidateSchema to
 * compare the live table with the expected shape, then onOpen to start invalidation tracking. The
 * SQL in createAllTables and the TableInfo built in onValidateSchema describe the same columns and
 * indices, so they must change together or every open fails validation. No auto-migrations or
 * specs are declared.
 */
package com.taltezo.animetrack.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AnimeDatabase_Impl : AnimeDatabase() {
  /**
   * The DAO is built on the first animeDao call and reused after that. Kotlin's default lazy mode
   * is synchronized, so concurrent first calls still get one shared instance.
   */
  private val _animeDao: Lazy<AnimeDao> = lazy {
    AnimeDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 18 is the schema version. Room compares the identity hash stored in room_master_table
    // against these hashes to detect a schema that changed without a version bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(18,
        "90684f6ffed1a72edeaa24e935e3472d", "64b3e4e5de9e5a47c50a1287923783e9") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT stops the ids of deleted rows from being reused. Columns without NOT NULL
        // map to optional values, and every NOT NULL column needs a value on each insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `anime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `totalEpisodes` INTEGER NOT NULL, `watchedEpisodes` INTEGER NOT NULL, `status` TEXT NOT NULL, `rating` REAL, `notes` TEXT NOT NULL, `startDate` INTEGER, `finishDate` INTEGER, `coverUrl` TEXT, `airDate` TEXT, `airEndDate` TEXT, `summary` TEXT, `bangumiId` INTEGER, `airWeekday` INTEGER, `isFinished` INTEGER NOT NULL, `currentEpisodes` INTEGER NOT NULL, `hasNewUpdate` INTEGER NOT NULL, `syncRemarks` TEXT, `tmdbId` INTEGER, `seriesKey` TEXT, `remoteCoverUrl` TEXT, `summaryFetched` INTEGER, `airingStatusOverride` INTEGER, `lastProgressAt` INTEGER)")
        // SQLite treats NULLs as distinct in unique indices. Many rows can therefore have no
        // bangumiId, but two rows with bangumiId 5 are rejected. The tmdbId index below behaves
        // the same way.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_anime_bangumiId` ON `anime` (`bangumiId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_anime_tmdbId` ON `anime` (`tmdbId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_anime_title` ON `anime` (`title`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_anime_coverUrl` ON `anime` (`coverUrl`)")
        // Because the leading column is isFinished, this index serves filters on isFinished alone
        // or on isFinished and status together, but not on status alone.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_anime_isFinished_status` ON `anime` (`isFinished`, `status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_anime_seriesKey` ON `anime` (`seriesKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The single row keyed 42 holds the identity hash, and INSERT OR REPLACE overwrites it
        // instead of adding a second row. The value must equal the first hash passed to the
        // delegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '90684f6ffed1a72edeaa24e935e3472d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the data table is dropped here. room_master_table stays in place.
        connection.execSQL("DROP TABLE IF EXISTS `anime`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up the tracking that lets observers learn when `anime` rows change. It runs on
        // every open, after creation or validation.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step, so FTS sync triggers cannot fire against tables that a
        // migration is rewriting.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsAnime: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The arguments are name, SQL type, not-null flag, primary-key position and default value.
        // Only id has position 1, which marks it as the sole key column.
        _columnsAnime.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAnime.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsAnime.put("totalEpisodes", TableInfo.Column("totalEpisodes", "INTEGER", true, 0,
            null, 1))
        _columnsAnime.put("watchedEpisodes", TableInfo.Column("watchedEpisodes", "INTEGER", true, 0,
            null, 1))
        _columnsAnime.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsAnime.put("rating", TableInfo.Column("rating", "REAL", false, 0, null, 1))
        _columnsAnime.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, 1))
        _columnsAnime.put("startDate", TableInfo.Column("startDate", "INTEGER", false, 0, null, 1))
        _columnsAnime.put("finishDate", TableInfo.Column("finishDate", "INTEGER", false, 0, null,
            1))
        _columnsAnime.put("coverUrl", TableInfo.Column("coverUrl", "TEXT", false, 0, null, 1))
        _columnsAnime.put("airDate", TableInfo.Column("airDate", "TEXT", false, 0, null, 1))
        _columnsAnime.put("airEndDate", TableInfo.Column("airEndDate", "TEXT", false, 0, null, 1))
        _columnsAnime.put("summary", TableInfo.Column("summary", "TEXT", false, 0, null, 1))
        _columnsAnime.put("bangumiId", TableInfo.Column("bangumiId", "INTEGER", false, 0, null, 1))
        _columnsAnime.put("airWeekday", TableInfo.Column("airWeekday", "INTEGER", false, 0, null, 1))
        _columnsAnime.put("isFinished", TableInfo.Column("isFinished", "INTEGER", true, 0, null, 1))
        _columnsAnime.put("currentEpisodes", TableInfo.Column("currentEpisodes", "INTEGER", true, 0,
            null, 1))
        _columnsAnime.put("hasNewUpdate", TableInfo.Column("hasNewUpdate", "INTEGER", true, 0, null,
            1))
        _columnsAnime.put("syncRemarks", TableInfo.Column("syncRemarks", "TEXT", false, 0, null, 1))
        _columnsAnime.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", false, 0, null, 1))
        _columnsAnime.put("seriesKey", TableInfo.Column("seriesKey", "TEXT", false, 0, null, 1))
        _columnsAnime.put("remoteCoverUrl", TableInfo.Column("remoteCoverUrl", "TEXT", false, 0,
            null, 1))
        _columnsAnime.put("summaryFetched", TableInfo.Column("summaryFetched", "INTEGER", false, 0,
            null, 1))
        _columnsAnime.put("airingStatusOverride", TableInfo.Column("airingStatusOverride",
            "INTEGER", false, 0, null, 1))
        _columnsAnime.put("lastProgressAt", TableInfo.Column("lastProgressAt", "INTEGER", false, 0,
            null, 1))
        val _foreignKeysAnime: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAnime: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAnime.add(TableInfo.Index("index_anime_bangumiId", true, listOf("bangumiId"),
            listOf("ASC")))
        _indicesAnime.add(TableInfo.Index("index_anime_tmdbId", true, listOf("tmdbId"),
            listOf("ASC")))
        _indicesAnime.add(TableInfo.Index("index_anime_title", false, listOf("title"),
            listOf("ASC")))
        _indicesAnime.add(TableInfo.Index("index_anime_coverUrl", false, listOf("coverUrl"),
            listOf("ASC")))
        _indicesAnime.add(TableInfo.Index("index_anime_isFinished_status", false, listOf("isFinished",
            "status"), listOf("ASC", "ASC")))
        _indicesAnime.add(TableInfo.Index("index_anime_seriesKey", false, listOf("seriesKey"),
            listOf("ASC")))
        // TableInfo equality compares columns, foreign keys and indices. Dropping
        // index_anime_title from the SQL above while it stays listed here would make the
        // comparison fail.
        val _infoAnime: TableInfo = TableInfo("anime", _columnsAnime, _foreignKeysAnime, _indicesAnime)
        val _existingAnime: TableInfo = TableInfo.read(connection, "anime")
        // A mismatch returns false along with the expected and found descriptions. Room treats
        // that result as a fatal error when opening.
        if (!_infoAnime.equals(_existingAnime)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |anime(com.taltezo.animetrack.model.Anime).
              | Expected:
              |""".trimMargin() + _infoAnime + """
              |
              | Found:
              |""".trimMargin() + _existingAnime)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Only `anime`
    // is tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "anime")
  }

  public override fun clearAllTables() {
    // Deletes all rows but keeps the table and its indices. The false argument reflects that the
    // schema declares no foreign keys.
    super.performClear(false, "anime")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Type converters needed by the DAO are reported under the AnimeDao key, so Room can check
    // that they were supplied to the builder.
    _typeConvertersMap.put(AnimeDao::class, AnimeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same DAO instance created by the lazy field.
   */
  public override fun animeDao(): AnimeDao = _animeDao.value
}
