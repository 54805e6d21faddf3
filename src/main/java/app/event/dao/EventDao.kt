/*
 * Stores and reads Event rows in a Room database table named event. The EventDao interface
 * declares the operations and gives insertAll a default body that inserts one element at a time,
 * and EventDao_Impl implements them over the RoomDatabase it receives. Writes go through a
 * prebuilt insert adapter that binds 26 Event properties into an INSERT OR REPLACE statement.
 * getAll, countEvents and deleteByIds instead prepare SQL text obtained from StringDecoder at call
 * time. Every operation is a suspend function run through Room's perform helpers, and those three
 * methods close the statements they prepare in a finally block.
 */
package app.event.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evlaLin.mediation.room.EventDatabase_Impl
import com.evlaLin.mediation.sdk.bean.Event
import decoder.StringDecoder

// The DAO of the event table; EventDao_Impl below is its generated implementation.
interface EventDao {
  /**
   * Writes one event through the table's insert statement; in the generated class a row whose key
   * already exists is replaced rather than rejected.
   */
  suspend fun insert(event: Event)

  /**
   * The default body inserts in list order by calling insert once per element, so an empty list
   * does nothing; EventDao_Impl runs this same loop inside a transaction.
   */
  suspend fun insertAll(list: List<Event>) {
    list.forEach { insert(it) }
  }

  /**
   * Returns the rows produced by the implementation's query as Event objects, in the order the
   * statement yields them.
   */
  suspend fun getAll(): List<Event>

  /**
   * Yields the first column of the first result row as an Int, or 0 when the query returns no row.
   */
  suspend fun countEvents(): Int

  /**
   * Deletes using one bound placeholder per id, so the SQL text grows with the size of the list.
   */
  suspend fun deleteByIds(ids: List<Long>)
}

/**
 * Receives the concrete EventDatabase_Impl but keeps it only as a RoomDatabase; every method
 * passes that reference to Room's perform helpers, which supply the connection each statement runs
 * on.
 */
internal class EventDao_Impl(
    database: EventDatabase_Impl
) : EventDao {
  /**
   * Database handle shared by all operations; it is assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Builds and binds the insert statement; it is created once in init and reused for every insert
   * call.
   */
  private val __insertAdapterOfEvent: EntityInsertAdapter<Event>
  /**
   * Both fields are set here, during construction, so the adapter already exists by the time any
   * DAO method can be called.
   */
  init {
    this.__db = database
    this.__insertAdapterOfEvent = object : EntityInsertAdapter<Event>() {
      // Placeholder positions follow the column list. The first one is wrapped in nullif, so an id
      // of 0 is written as NULL, which lets SQLite choose the key if id is an INTEGER PRIMARY KEY.
      // Any other id is stored as given and, through OR REPLACE, overwrites an existing row with
      // the same key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `event` (`id`,`platform`,`eventName`,`timetamp`,`expireTimeWithUseType`,`expireTimeWithValueType`,`expireTimeWithAdLtv`,`dstVlaueType`,`dstValueStr`,`dstValueInt`,`dstValueLong`,`dstValueDouble`,`fun1_1`,`eventParam1`,`eventParam2`,`eventParam3`,`eventParam4`,`eventParam5`,`eventParam6`,`eventParam7`,`eventParam8`,`eventParam9`,`eventParam10`,`customParam1`,`customParam2`,`customParam3`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds parameters 1 to 26 in the same order as the column list, using 1-based indexes. The
      // first four are non-nullable and bound directly. Each later property is checked and bound
      // with bindNull when absent, because the typed bind calls take non-null values. Property
      // names differ from column names, for example eventUuid goes to `platform` and duration to
      // `expireTimeWithUseType`. The position, not the name, links a property to its column.
      protected override fun bind(statement: SQLiteStatement, entity: Event) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.eventUuid)
        statement.bindText(3, entity.eventName)
        statement.bindLong(4, entity.eventTime)
        val _tmpExpireTimeWithUseType: Long? = entity.duration
        if (_tmpExpireTimeWithUseType == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpExpireTimeWithUseType)
        }
        val _tmpExpireTimeWithValueType: Long? = entity.levelId
        if (_tmpExpireTimeWithValueType == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpExpireTimeWithValueType)
        }
        val _tmpExpireTimeWithAdLtv: Long? = entity.levelTime
        if (_tmpExpireTimeWithAdLtv == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpExpireTimeWithAdLtv)
        }
        // levelProgress is an Int, but integers are bound through the 64-bit bindLong. A value of
        // 7 is widened with toLong and stored as 7, and getAll narrows it back with toInt.
        val _tmpDstVlaueType: Int? = entity.levelProgress
        if (_tmpDstVlaueType == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpDstVlaueType.toLong())
        }
        val _tmpDstValueStr: String? = entity.adScene
        if (_tmpDstValueStr == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDstValueStr)
        }
        val _tmpDstValueInt: String? = entity.adUnitId
        if (_tmpDstValueInt == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDstValueInt)
        }
        val _tmpDstValueLong: String? = entity.adNetwork
        if (_tmpDstValueLong == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDstValueLong)
        }
        // adRevenue, productUsd and revenueLocal are the only Double properties and use
        // bindDouble; every other nullable property from here on is bound as text.
        val _tmpDstValueDouble: Double? = entity.adRevenue
        if (_tmpDstValueDouble == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpDstValueDouble)
        }
        val _tmpFun1_1: String? = entity.adAuctionId
        if (_tmpFun1_1 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpFun1_1)
        }
        val _tmpEventParam1: String? = entity.orderId
        if (_tmpEventParam1 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpEventParam1)
        }
        val _tmpEventParam2: String? = entity.orderPId
        if (_tmpEventParam2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpEventParam2)
        }
        val _tmpEventParam3: String? = entity.productType
        if (_tmpEventParam3 == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpEventParam3)
        }
        val _tmpEventParam4: String? = entity.productId
        if (_tmpEventParam4 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpEventParam4)
        }
        val _tmpEventParam5: String? = entity.productName
        if (_tmpEventParam5 == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpEventParam5)
        }
        val _tmpEventParam6: Double? = entity.productUsd
        if (_tmpEventParam6 == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpEventParam6)
        }
        val _tmpEventParam7: Double? = entity.revenueLocal
        if (_tmpEventParam7 == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, _tmpEventParam7)
        }
        val _tmpEventParam8: String? = entity.currency
        if (_tmpEventParam8 == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpEventParam8)
        }
        // Placeholders 22 to 26 take f1 through f5 in order, each as text or NULL.
        val _tmpEventParam9: String? = entity.f1
        if (_tmpEventParam9 == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpEventParam9)
        }
        val _tmpEventParam10: String? = entity.f2
        if (_tmpEventParam10 == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpEventParam10)
        }
        val _tmpCustomParam1: String? = entity.f3
        if (_tmpCustomParam1 == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpCustomParam1)
        }
        val _tmpCustomParam2: String? = entity.f4
        if (_tmpCustomParam2 == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpCustomParam2)
        }
        val _tmpCustomParam3: String? = entity.f5
        if (_tmpCustomParam3 == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpCustomParam3)
        }
      }
    }
  }

  /**
   * Runs writable (read-only false) and inside a transaction. When it is called from insertAll, it
   * executes within that enclosing transaction.
   */
  public override suspend fun insert(event: Event) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfEvent.insert(_connection, event)
    }
  }

  // Runs the interface's default implementation inside a transaction.
  public override suspend fun insertAll(list: List<Event>) {
    // Opening the transaction before the loop makes the batch all-or-nothing: if any insert
    // throws, rows already written by this call are rolled back. It also gives the whole list one
    // commit instead of one per element.
    return performInTransactionSuspending(__db) {
      super.insertAll(list)
    }
  }

  public override suspend fun getAll(): List<Event> {
    // The query text is produced by StringDecoder on each call rather than held as a literal. The
    // read below runs read-only and without a transaction.
    val _sql: String = StringDecoder.decode("", "")
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved once, by name, before the row loop. getColumnIndexOrThrow
        // throws if the result has no column with the decoded name, so the query must return all
        // 26 columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfPlatform: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfTimetamp: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfExpireTimeWithUseType: Int = getColumnIndexOrThrow(_stmt,
            StringDecoder.decode("", ""))
        val _columnIndexOfExpireTimeWithValueType: Int = getColumnIndexOrThrow(_stmt,
            StringDecoder.decode("", ""))
        val _columnIndexOfExpireTimeWithAdLtv: Int = getColumnIndexOrThrow(_stmt,
            StringDecoder.decode("", ""))
        val _columnIndexOfDstVlaueType: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfDstValueStr: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfDstValueInt: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfDstValueLong: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfDstValueDouble: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfFun1_1: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam1: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam2: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam3: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam4: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam5: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam6: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam7: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam8: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam9: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfEventParam10: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfCustomParam1: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfCustomParam2: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _columnIndexOfCustomParam3: Int = getColumnIndexOrThrow(_stmt, StringDecoder.decode("", ""))
        val _result: MutableList<Event> = mutableListOf()
        // step() advances one row per call and returns false after the last row, so an empty
        // result leaves _result empty rather than failing.
        while (_stmt.step()) {
          val _item: Event
          val _tmpId: Long
          // id, platform, eventName and timetamp are read without a NULL check because the values
          // they produce are declared non-nullable; the remaining columns each get an isNull test
          // first.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPlatform: String
          _tmpPlatform = _stmt.getText(_columnIndexOfPlatform)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpTimetamp: Long
          _tmpTimetamp = _stmt.getLong(_columnIndexOfTimetamp)
          val _tmpExpireTimeWithUseType: Long?
          if (_stmt.isNull(_columnIndexOfExpireTimeWithUseType)) {
            _tmpExpireTimeWithUseType = null
          } else {
            _tmpExpireTimeWithUseType = _stmt.getLong(_columnIndexOfExpireTimeWithUseType)
          }
          val _tmpExpireTimeWithValueType: Long?
          if (_stmt.isNull(_columnIndexOfExpireTimeWithValueType)) {
            _tmpExpireTimeWithValueType = null
          } else {
            _tmpExpireTimeWithValueType = _stmt.getLong(_columnIndexOfExpireTimeWithValueType)
          }
          val _tmpExpireTimeWithAdLtv: Long?
          if (_stmt.isNull(_columnIndexOfExpireTimeWithAdLtv)) {
            _tmpExpireTimeWithAdLtv = null
          } else {
            _tmpExpireTimeWithAdLtv = _stmt.getLong(_columnIndexOfExpireTimeWithAdLtv)
          }
          val _tmpDstVlaueType: Int?
          if (_stmt.isNull(_columnIndexOfDstVlaueType)) {
            _tmpDstVlaueType = null
          } else {
            // The column is read as a Long and narrowed with toInt(), which keeps only the low 32
            // bits. Values written by insert always fit, because they started as an Int.
            _tmpDstVlaueType = _stmt.getLong(_columnIndexOfDstVlaueType).toInt()
          }
          val _tmpDstValueStr: String?
          if (_stmt.isNull(_columnIndexOfDstValueStr)) {
            _tmpDstValueStr = null
          } else {
            _tmpDstValueStr = _stmt.getText(_columnIndexOfDstValueStr)
          }
          val _tmpDstValueInt: String?
          if (_stmt.isNull(_columnIndexOfDstValueInt)) {
            _tmpDstValueInt = null
          } else {
            _tmpDstValueInt = _stmt.getText(_columnIndexOfDstValueInt)
          }
          val _tmpDstValueLong: String?
          if (_stmt.isNull(_columnIndexOfDstValueLong)) {
            _tmpDstValueLong = null
          } else {
            _tmpDstValueLong = _stmt.getText(_columnIndexOfDstValueLong)
          }
          val _tmpDstValueDouble: Double?
          if (_stmt.isNull(_columnIndexOfDstValueDouble)) {
            _tmpDstValueDouble = null
          } else {
            _tmpDstValueDouble = _stmt.getDouble(_columnIndexOfDstValueDouble)
          }
          val _tmpFun1_1: String?
          if (_stmt.isNull(_columnIndexOfFun1_1)) {
            _tmpFun1_1 = null
          } else {
            _tmpFun1_1 = _stmt.getText(_columnIndexOfFun1_1)
          }
          val _tmpEventParam1: String?
          if (_stmt.isNull(_columnIndexOfEventParam1)) {
            _tmpEventParam1 = null
          } else {
            _tmpEventParam1 = _stmt.getText(_columnIndexOfEventParam1)
          }
          val _tmpEventParam2: String?
          if (_stmt.isNull(_columnIndexOfEventParam2)) {
            _tmpEventParam2 = null
          } else {
            _tmpEventParam2 = _stmt.getText(_columnIndexOfEventParam2)
          }
          val _tmpEventParam3: String?
          if (_stmt.isNull(_columnIndexOfEventParam3)) {
            _tmpEventParam3 = null
          } else {
            _tmpEventParam3 = _stmt.getText(_columnIndexOfEventParam3)
          }
          val _tmpEventParam4: String?
          if (_stmt.isNull(_columnIndexOfEventParam4)) {
            _tmpEventParam4 = null
          } else {
            _tmpEventParam4 = _stmt.getText(_columnIndexOfEventParam4)
          }
          val _tmpEventParam5: String?
          if (_stmt.isNull(_columnIndexOfEventParam5)) {
            _tmpEventParam5 = null
          } else {
            _tmpEventParam5 = _stmt.getText(_columnIndexOfEventParam5)
          }
          val _tmpEventParam6: Double?
          if (_stmt.isNull(_columnIndexOfEventParam6)) {
            _tmpEventParam6 = null
          } else {
            _tmpEventParam6 = _stmt.getDouble(_columnIndexOfEventParam6)
          }
          val _tmpEventParam7: Double?
          if (_stmt.isNull(_columnIndexOfEventParam7)) {
            _tmpEventParam7 = null
          } else {
            _tmpEventParam7 = _stmt.getDouble(_columnIndexOfEventParam7)
          }
          val _tmpEventParam8: String?
          if (_stmt.isNull(_columnIndexOfEventParam8)) {
            _tmpEventParam8 = null
          } else {
            _tmpEventParam8 = _stmt.getText(_columnIndexOfEventParam8)
          }
          val _tmpEventParam9: String?
          if (_stmt.isNull(_columnIndexOfEventParam9)) {
            _tmpEventParam9 = null
          } else {
            _tmpEventParam9 = _stmt.getText(_columnIndexOfEventParam9)
          }
          val _tmpEventParam10: String?
          if (_stmt.isNull(_columnIndexOfEventParam10)) {
            _tmpEventParam10 = null
          } else {
            _tmpEventParam10 = _stmt.getText(_columnIndexOfEventParam10)
          }
          val _tmpCustomParam1: String?
          if (_stmt.isNull(_columnIndexOfCustomParam1)) {
            _tmpCustomParam1 = null
          } else {
            _tmpCustomParam1 = _stmt.getText(_columnIndexOfCustomParam1)
          }
          val _tmpCustomParam2: String?
          if (_stmt.isNull(_columnIndexOfCustomParam2)) {
            _tmpCustomParam2 = null
          } else {
            _tmpCustomParam2 = _stmt.getText(_columnIndexOfCustomParam2)
          }
          val _tmpCustomParam3: String?
          if (_stmt.isNull(_columnIndexOfCustomParam3)) {
            _tmpCustomParam3 = null
          } else {
            _tmpCustomParam3 = _stmt.getText(_columnIndexOfCustomParam3)
          }
          // Arguments are positional, in the column order insert uses, so they must stay aligned
          // with Event's constructor parameter order. A reorder between parameters of the same
          // type would still compile and silently swap fields.
          _item = Event(_tmpId,_tmpPlatform,_tmpEventName,_tmpTimetamp,_tmpExpireTimeWithUseType,_tmpExpireTimeWithValueType,_tmpExpireTimeWithAdLtv,_tmpDstVlaueType,_tmpDstValueStr,_tmpDstValueInt,_tmpDstValueLong,_tmpDstValueDouble,_tmpFun1_1,_tmpEventParam1,_tmpEventParam2,_tmpEventParam3,_tmpEventParam4,_tmpEventParam5,_tmpEventParam6,_tmpEventParam7,_tmpEventParam8,_tmpEventParam9,_tmpEventParam10,_tmpCustomParam1,_tmpCustomParam2,_tmpCustomParam3)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun countEvents(): Int {
    // The SQL comes from StringDecoder; only the first column of the first row is read from its
    // result.
    val _sql: String = StringDecoder.decode("", "")
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The value is fetched as a 64-bit integer and narrowed with toInt(). When there is no
          // result row, the method returns 0 instead of throwing.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByIds(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is assembled as a decoded prefix, one placeholder per id, then a decoded suffix.
    // appendPlaceholders writes comma-separated question marks, so ids [4, 9, 12] give ?,?,? and
    // three bound values. An empty list adds no placeholders.
    _stringBuilder.append(StringDecoder.decode("", ""))
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(StringDecoder.decode("", ""))
    val _sql: String = _stringBuilder.toString()
    // Unlike the two reads, this runs writable and inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameter indexes start at 1, so the nth id in the list is bound to index n, matching
        // the nth placeholder.
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the delete; its boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }
}
