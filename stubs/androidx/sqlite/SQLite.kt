// Stand-in for androidx.sqlite (not the real library): a connection and its prepared statements,
// working over android.database.sqlite, with what the Room code of this project calls.
package androidx.sqlite

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram

class SQLiteConnection(val database: SQLiteDatabase) : AutoCloseable {
    fun prepare(sql: String): SQLiteStatement = SQLiteStatement(database, sql)

    // The database stays open: it belongs to the RoomDatabase that handed out this connection.
    override fun close() {}
}

/**
 * Values are bound first (1-based), then step() runs the statement: a query moves to its next row
 * and answers whether there is one; any other statement is executed and answers false.
 */
class SQLiteStatement(private val database: SQLiteDatabase, private val sql: String) : AutoCloseable {
    private val args = sortedMapOf<Int, Any?>()
    private var cursor: Cursor? = null

    fun bindLong(index: Int, value: Long) { args[index] = value }

    fun bindDouble(index: Int, value: Double) { args[index] = value }

    fun bindText(index: Int, value: String) { args[index] = value }

    fun bindNull(index: Int) { args[index] = null }

    private fun bindTo(program: SQLiteProgram) = args.forEach { (index, value) ->
        when (value) {
            null -> program.bindNull(index)
            is Long -> program.bindLong(index, value)
            is Double -> program.bindDouble(index, value)
            else -> program.bindString(index, value as String)
        }
    }

    private fun query(): Cursor = cursor ?: database.rawQueryWithFactory(
        { _, driver, editTable, query -> bindTo(query); SQLiteCursor(driver, editTable, query) }, sql, null, ""
    ).also { cursor = it }

    fun step(): Boolean {
        if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_SELECT) return query().moveToNext()
        database.compileStatement(sql).use { bindTo(it); it.execute() }
        return false
    }

    fun getColumnCount(): Int = query().columnCount

    fun getColumnName(index: Int): String = query().getColumnName(index)

    fun getLong(index: Int): Long = query().getLong(index)

    fun getDouble(index: Int): Double = query().getDouble(index)

    fun getText(index: Int): String = query().getString(index)

    fun isNull(index: Int): Boolean = query().isNull(index)

    override fun close() {
        cursor?.close()
    }
}

object SQLite {
    fun execSQL(connection: SQLiteConnection, sql: String) {
        val statement = connection.prepare(sql)
        try {
            statement.step()
        } finally {
            statement.close()
        }
    }
}
