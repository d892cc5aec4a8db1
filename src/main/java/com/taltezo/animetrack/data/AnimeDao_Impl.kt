/*
 * Implements AnimeDao over Room's SQLite driver API. Writes go through three entity adapters with
 * fixed INSERT, UPDATE and DELETE statements. Reads prepare their SQL, bind any id, and turn rows
 * into Anime objects. bindAnime is the one place that maps the 25 fields to parameters for both
 * insert and update, and readAnime is its reading counterpart. Writes run in a transaction,
 * one-shot reads run read-only, and the two flow methods rerun their query whenever the anime
 * table changes.
 */
package com.taltezo.animetrack.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.ui.home.SeriesMatcher
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Hand-written in the shape Room 2.7 generates: adapters bind every column of [Anime] in schema
 * order, and each query reads rows back by column name.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AnimeDao_Impl(
  __db: RoomDatabase,
) : AnimeDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfAnime: EntityInsertAdapter<Anime> = object :
      EntityInsertAdapter<Anime>() {
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid, while a nonzero
    // id is stored as given. OR ABORT makes a clash on the primary key or a unique index fail the
    // statement with an exception.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `anime` (`id`,`title`,`totalEpisodes`,`watchedEpisodes`,`status`,`rating`,`notes`,`startDate`,`finishDate`,`coverUrl`,`airDate`,`airEndDate`,`summary`,`bangumiId`,`airWeekday`,`isFinished`,`currentEpisodes`,`hasNewUpdate`,`syncRemarks`,`tmdbId`,`seriesKey`,`remoteCoverUrl`,`summaryFetched`,`airingStatusOverride`,`lastProgressAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Every added row gets its title's series key.
    protected override fun bind(statement: SQLiteStatement, entity: Anime) {
      // A row that already has a seriesKey keeps it; otherwise the key comes from the title at
      // insert time. Only inserts do this, because updates bind the entity unchanged.
      bindAnime(statement, entity.copy(seriesKey = entity.seriesKey ?: SeriesMatcher.seriesKeyOf(entity.title)))
    }
  }

  private val __deleteAdapterOfAnime: EntityDeleteOrUpdateAdapter<Anime> = object :
      EntityDeleteOrUpdateAdapter<Anime>() {
    // Matches by primary key alone, so only the entity's id matters for deletion.
    protected override fun createQuery(): String = "DELETE FROM `anime` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Anime) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  private val __updateAdapterOfAnime: EntityDeleteOrUpdateAdapter<Anime> = object :
      EntityDeleteOrUpdateAdapter<Anime>() {
    // Takes 26 parameters: the 25 columns, id included, then the id again in the WHERE clause, so
    // the row is rewritten in place under the same key.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `anime` SET `id` = ?,`title` = ?,`totalEpisodes` = ?,`watchedEpisodes` = ?,`status` = ?,`rating` = ?,`notes` = ?,`startDate` = ?,`finishDate` = ?,`coverUrl` = ?,`airDate` = ?,`airEndDate` = ?,`summary` = ?,`bangumiId` = ?,`airWeekday` = ?,`isFinished` = ?,`currentEpisodes` = ?,`hasNewUpdate` = ?,`syncRemarks` = ?,`tmdbId` = ?,`seriesKey` = ?,`remoteCoverUrl` = ?,`summaryFetched` = ?,`airingStatusOverride` = ?,`lastProgressAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Anime) {
      bindAnime(statement, entity)
      // Parameter 26 is the WHERE id, placed after the 25 slots that bindAnime fills.
      statement.bindLong(26, entity.id.toLong())
    }
  }

  /**
   * The flags are read-only false and in-transaction true, so each write runs in its own write
   * transaction; insertAndReturnId gives back the new rowid.
   */
  public override suspend fun insertAnime(anime: Anime): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAnime.insertAndReturnId(_connection, anime)
  }

  /**
   * The count of changed rows is discarded, so updating an id with no row changes nothing and does
   * not fail.
   */
  public override suspend fun updateAnime(anime: Anime): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAnime.handle(_connection, anime)
  }

  public override suspend fun deleteAnime(anime: Anime): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAnime.handle(_connection, anime)
  }

  /**
   * createFlow watches the anime table and runs the query again after each change to it, emitting
   * the whole list every time.
   */
  public override fun getAllAnimes(): Flow<List<Anime>> =
      createFlow(__db, false, arrayOf("anime")) { _connection ->
    queryList(_connection.prepare("SELECT * FROM anime ORDER BY id DESC"))
  }

  /**
   * One-shot reads pass read-only true and no transaction; with no matching row, firstOrNull gives
   * null.
   */
  public override suspend fun getAnimeById(id: Int): Anime? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM anime WHERE id = ?")
    _stmt.bindLong(1, id.toLong())
    queryList(_stmt).firstOrNull()
  }

  /**
   * Emits null while no row has this id, and emits again after any change to the anime table, even
   * a change to another row.
   */
  public override fun getAnimeByIdFlow(id: Int): Flow<Anime?> =
      createFlow(__db, false, arrayOf("anime")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM anime WHERE id = ?")
    _stmt.bindLong(1, id.toLong())
    queryList(_stmt).firstOrNull()
  }

  public override suspend fun getAnimeByBangumiId(bangumiId: Int): Anime? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM anime WHERE bangumiId = ? LIMIT 1")
    _stmt.bindLong(1, bangumiId.toLong())
    queryList(_stmt).firstOrNull()
  }

  public override suspend fun getAnimeByTmdbId(tmdbId: Int): Anime? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM anime WHERE tmdbId = ? LIMIT 1")
    _stmt.bindLong(1, tmdbId.toLong())
    queryList(_stmt).firstOrNull()
  }

  /**
   * Treats a NULL and an empty coverUrl alike, so both come back as rows lacking a cover.
   */
  public override suspend fun getAnimesWithoutCover(): List<Anime> = performSuspending(__db, true, false) { _connection ->
    queryList(_connection.prepare("SELECT * FROM anime WHERE coverUrl IS NULL OR coverUrl = ''"))
  }

  /**
   * No rows come back, so this method prepares its own statement and closes it in finally rather
   * than through queryList.
   */
  public override suspend fun updateCoverUrl(id: Int, coverUrl: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE anime SET coverUrl = ? WHERE id = ?")
    try {
      _stmt.bindText(1, coverUrl)
      _stmt.bindLong(2, id.toLong())
      // A single step runs the UPDATE; an id with no row updates nothing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * isFinished is stored as 0 or 1, so 0 picks rows not marked finished; rows with a NULL
   * airWeekday never match.
   */
  public override suspend fun getAiringAnimesByWeekday(weekday: Int): List<Anime> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM anime WHERE airWeekday = ? AND isFinished = 0")
    _stmt.bindLong(1, weekday.toLong())
    queryList(_stmt)
  }

  /** Binds the 25 columns of [entity], in schema order, to the first 25 parameters. */
  private fun bindAnime(statement: SQLiteStatement, entity: Anime) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.title)
    statement.bindLong(3, entity.totalEpisodes.toLong())
    statement.bindLong(4, entity.watchedEpisodes.toLong())
    // Status is stored as the enum constant's name and read back with valueOf, so reading a stored
    // name that no constant has throws.
    statement.bindText(5, entity.status.name)
    val _tmpRating: Float? = entity.rating
    // Nullable fields bind NULL when null, and the Float rating is widened to Double for binding.
    if (_tmpRating == null) statement.bindNull(6) else statement.bindDouble(6, _tmpRating.toDouble())
    statement.bindText(7, entity.notes)
    val _tmpStartDate: Long? = entity.startDate
    if (_tmpStartDate == null) statement.bindNull(8) else statement.bindLong(8, _tmpStartDate)
    val _tmpFinishDate: Long? = entity.finishDate
    if (_tmpFinishDate == null) statement.bindNull(9) else statement.bindLong(9, _tmpFinishDate)
    val _tmpCoverUrl: String? = entity.coverUrl
    if (_tmpCoverUrl == null) statement.bindNull(10) else statement.bindText(10, _tmpCoverUrl)
    val _tmpAirDate: String? = entity.airDate
    if (_tmpAirDate == null) statement.bindNull(11) else statement.bindText(11, _tmpAirDate)
    val _tmpAirEndDate: String? = entity.airEndDate
    if (_tmpAirEndDate == null) statement.bindNull(12) else statement.bindText(12, _tmpAirEndDate)
    val _tmpSummary: String? = entity.summary
    if (_tmpSummary == null) statement.bindNull(13) else statement.bindText(13, _tmpSummary)
    val _tmpBangumiId: Int? = entity.bangumiId
    if (_tmpBangumiId == null) statement.bindNull(14) else statement.bindLong(14, _tmpBangumiId.toLong())
    val _tmpAirWeekday: Int? = entity.airWeekday
    if (_tmpAirWeekday == null) statement.bindNull(15) else statement.bindLong(15, _tmpAirWeekday.toLong())
    // Booleans are stored as 1 or 0; on reading, any nonzero value counts as true.
    statement.bindLong(16, if (entity.isFinished) 1L else 0L)
    statement.bindLong(17, entity.currentEpisodes.toLong())
    statement.bindLong(18, if (entity.hasNewUpdate) 1L else 0L)
    val _tmpSyncRemarks: String? = entity.syncRemarks
    if (_tmpSyncRemarks == null) statement.bindNull(19) else statement.bindText(19, _tmpSyncRemarks)
    val _tmpTmdbId: Int? = entity.tmdbId
    if (_tmpTmdbId == null) statement.bindNull(20) else statement.bindLong(20, _tmpTmdbId.toLong())
    val _tmpSeriesKey: String? = entity.seriesKey
    if (_tmpSeriesKey == null) statement.bindNull(21) else statement.bindText(21, _tmpSeriesKey)
    val _tmpRemoteCoverUrl: String? = entity.remoteCoverUrl
    if (_tmpRemoteCoverUrl == null) statement.bindNull(22) else statement.bindText(22, _tmpRemoteCoverUrl)
    val _tmpSummaryFetched: Boolean? = entity.summaryFetched
    if (_tmpSummaryFetched == null) statement.bindNull(23) else statement.bindLong(23, if (_tmpSummaryFetched) 1L else 0L)
    val _tmpAiringStatusOverride: Boolean? = entity.airingStatusOverride
    if (_tmpAiringStatusOverride == null) statement.bindNull(24) else statement.bindLong(24, if (_tmpAiringStatusOverride) 1L else 0L)
    val _tmpLastProgressAt: Long? = entity.lastProgressAt
    if (_tmpLastProgressAt == null) statement.bindNull(25) else statement.bindLong(25, _tmpLastProgressAt)
  }

  /** Steps through every row of [_stmt], then closes it. */
  private fun queryList(_stmt: SQLiteStatement): List<Anime> {
    try {
      val _result: MutableList<Anime> = mutableListOf()
      // step returns false after the last row, so an empty result gives an empty list.
      while (_stmt.step()) {
        _result.add(readAnime(_stmt))
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when a row fails to map.
      _stmt.close()
    }
  }

  /**
   * Columns are looked up by name, so the column order of SELECT * does not matter, and a missing
   * column throws.
   */
  private fun readAnime(_stmt: SQLiteStatement): Anime = Anime(
    id = _stmt.column("id") { _i -> _stmt.getLong(_i).toInt() },
    title = _stmt.column("title") { _i -> _stmt.getText(_i) },
    totalEpisodes = _stmt.column("totalEpisodes") { _i -> _stmt.getLong(_i).toInt() },
    watchedEpisodes = _stmt.column("watchedEpisodes") { _i -> _stmt.getLong(_i).toInt() },
    status = _stmt.column("status") { _i -> AnimeStatus.valueOf(_stmt.getText(_i)) },
    rating = _stmt.columnOrNull("rating") { _i -> _stmt.getDouble(_i).toFloat() },
    notes = _stmt.column("notes") { _i -> _stmt.getText(_i) },
    startDate = _stmt.columnOrNull("startDate") { _i -> _stmt.getLong(_i) },
    finishDate = _stmt.columnOrNull("finishDate") { _i -> _stmt.getLong(_i) },
    coverUrl = _stmt.columnOrNull("coverUrl") { _i -> _stmt.getText(_i) },
    airDate = _stmt.columnOrNull("airDate") { _i -> _stmt.getText(_i) },
    airEndDate = _stmt.columnOrNull("airEndDate") { _i -> _stmt.getText(_i) },
    summary = _stmt.columnOrNull("summary") { _i -> _stmt.getText(_i) },
    bangumiId = _stmt.columnOrNull("bangumiId") { _i -> _stmt.getLong(_i).toInt() },
    airWeekday = _stmt.columnOrNull("airWeekday") { _i -> _stmt.getLong(_i).toInt() },
    isFinished = _stmt.column("isFinished") { _i -> _stmt.getLong(_i) != 0L },
    currentEpisodes = _stmt.column("currentEpisodes") { _i -> _stmt.getLong(_i).toInt() },
    hasNewUpdate = _stmt.column("hasNewUpdate") { _i -> _stmt.getLong(_i) != 0L },
    syncRemarks = _stmt.columnOrNull("syncRemarks") { _i -> _stmt.getText(_i) },
    tmdbId = _stmt.columnOrNull("tmdbId") { _i -> _stmt.getLong(_i).toInt() },
    seriesKey = _stmt.columnOrNull("seriesKey") { _i -> _stmt.getText(_i) },
    remoteCoverUrl = _stmt.columnOrNull("remoteCoverUrl") { _i -> _stmt.getText(_i) },
    summaryFetched = _stmt.columnOrNull("summaryFetched") { _i -> _stmt.getLong(_i) != 0L },
    airingStatusOverride = _stmt.columnOrNull("airingStatusOverride") { _i -> _stmt.getLong(_i) != 0L },
    lastProgressAt = _stmt.columnOrNull("lastProgressAt") { _i -> _stmt.getLong(_i) },
  )

  private inline fun <T> SQLiteStatement.column(name: String, read: (Int) -> T): T =
      read(getColumnIndexOrThrow(this, name))

  /**
   * Checks for NULL first, so a NULL column gives null rather than whatever the getter returns for
   * it.
   */
  private inline fun <T> SQLiteStatement.columnOrNull(name: String, read: (Int) -> T): T? {
    val _index: Int = getColumnIndexOrThrow(this, name)
    return if (isNull(_index)) null else read(_index)
  }

  public companion object {
    /**
     * Empty because no type converters are used: enums, booleans and numbers are all converted
     * inline above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
