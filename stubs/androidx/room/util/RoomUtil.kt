// Stand-in for androidx.room.util (not the real library): the helpers that the generated DAO and
// open delegate of this project call, working over the androidx.sqlite stand-in.
package androidx.room.util

import androidx.room.RoomDatabase
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// Runs the block on the database's connection, in a transaction when asked.
suspend fun <R> performSuspending(
    db: RoomDatabase,
    isReadOnly: Boolean,
    inTransaction: Boolean,
    block: (SQLiteConnection) -> R
): R {
    // isReadOnly is ignored and one connection serves every call, where Room uses the flag to
    // choose a read-only or a writer connection.
    val connection = db.openConnection()
    return if (inTransaction) db.withTransaction { block(connection) } else block(connection)
}

suspend fun <R> performInTransactionSuspending(db: RoomDatabase, block: suspend () -> R): R = db.withTransaction(block)

fun appendPlaceholders(builder: StringBuilder, count: Int) {
    for (i in 0 until count) {
        builder.append(if (i == 0) "?" else ",?")
    }
}

fun getColumnIndexOrThrow(stmt: SQLiteStatement, name: String): Int {
    for (i in 0 until stmt.getColumnCount()) {
        if (stmt.getColumnName(i) == name) return i
    }
    throw IllegalArgumentException("Column '$name' does not exist")
}

object DBUtil {
    // Drops the triggers that keep FTS tables in step with their content tables.
    fun dropFtsSyncTriggers(connection: SQLiteConnection) {
        val triggers = mutableListOf<String>()
        val statement = connection.prepare("SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ?")
        try {
            statement.bindText(1, "trigger")
            statement.bindText(2, "room_fts_content_sync_%")
            while (statement.step()) triggers.add(statement.getText(0))
        } finally {
            statement.close()
        }
        triggers.forEach { SQLite.execSQL(connection, "DROP TRIGGER IF EXISTS `$it`") }
    }
}

/** A table's columns as the entity declares them or as the database has them (foreign keys and indices are not read). */
class TableInfo(
    val name: String,
    val columns: Map<String, Column>,
    val foreignKeys: Set<ForeignKey>,
    val indices: Set<Index>?
) {
    class Column(
        val name: String,
        val type: String,
        val notNull: Boolean,
        val primaryKeyPosition: Int,
        val defaultValue: String?,
        val createdFrom: Int
    ) {
        /**
         * This compares the raw type text, ignoring case, and never the default value, where Room
         * compares the type's affinity and, for some columns, the default value.
         */
        override fun equals(other: Any?): Boolean = other is Column && name == other.name &&
            type.equals(other.type, ignoreCase = true) && notNull == other.notNull &&
            primaryKeyPosition == other.primaryKeyPosition

        override fun hashCode(): Int = name.hashCode()

        override fun toString(): String =
            "Column{name='$name', type='$type', notNull=$notNull, primaryKeyPosition=$primaryKeyPosition}"
    }

    class ForeignKey

    class Index

    override fun equals(other: Any?): Boolean = other is TableInfo && name == other.name &&
        columns == other.columns && foreignKeys == other.foreignKeys && (indices ?: emptySet<Index>()) == (other.indices ?: emptySet<Index>())

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = "TableInfo{name='$name', columns=$columns}"

    companion object {
        const val CREATED_FROM_ENTITY = 1
        const val CREATED_FROM_DATABASE = 2

        fun read(connection: SQLiteConnection, tableName: String): TableInfo {
            val columns = LinkedHashMap<String, Column>()
            val statement = connection.prepare("SELECT name, type, \"notnull\", pk, dflt_value FROM pragma_table_info(?)")
            try {
                statement.bindText(1, tableName)
                while (statement.step()) {
                    val name = statement.getText(0)
                    columns[name] = Column(
                        name, statement.getText(1), statement.getLong(2) != 0L, statement.getLong(3).toInt(),
                        if (statement.isNull(4)) null else statement.getText(4), CREATED_FROM_DATABASE
                    )
                }
            } finally {
                statement.close()
            }
            return TableInfo(tableName, columns, emptySet(), emptySet())
        }
    }
}
