/*
 * Tells Room how to create, drop and verify the single event table of EventDatabase_Impl at schema
 * version 1. Room calls createAllTables for a new database file and dropAllTables when tables are
 * rebuilt. onOpen links each opened connection to the database's invalidation tracker.
 * onValidateSchema builds the expected table column by column, reads the real table from the
 * connection and compares the two. A mismatch returns a failed result that holds both
 * descriptions.
 */
package app.event.dao

import androidx.room.RoomOpenDelegate
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection
import com.evlaLin.mediation.room.EventDatabase_Impl

/**
 * The arguments are the schema version, then the identity hash and the legacy identity hash that
 * Room checks against the value recorded in the database.
 */
class EventDatabaseOpenDelegate(val database: EventDatabase_Impl) : RoomOpenDelegate(1, StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", "")) {
    /**
     * Runs only for a new database. The three statements run in this order, so any statement that
     * relies on an earlier one must stay after it.
     */
    public override fun createAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, StringResolver.StringDecryptor.decrypt("", ""))
        SQLite.execSQL(connection, StringResolver.StringDecryptor.decrypt("", ""))
        SQLite.execSQL(connection, StringResolver.StringDecryptor.decrypt("", ""))
    }

    /**
     * Drops with a single statement, which Room uses before createAllTables when the database is
     * rebuilt destructively.
     */
    public override fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, StringResolver.StringDecryptor.decrypt("", ""))
    }

    public override fun onCreate(connection: SQLiteConnection) {
    }

    public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so that Room's change tracking, which notifies observers of table
        // writes, works on this connection.
        with(EventDatabase_Impl) { database.initInvalidationTracker(connection) }
    }

    public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes full-text-search sync triggers before a migration runs, so the migration does
        // not trip over them.
        DBUtil.dropFtsSyncTriggers(connection)
    }

    public override fun onPostMigrate(connection: SQLiteConnection) {
    }

    public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Keyed by column name. Each Column takes a name, a type affinity, a not-null flag, a
        // primary-key position and a default, where 0 means the column is not part of the key.
        val _columnsEventEntity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The only column with primary-key position 1, so it is the single key column. It is also
        // not null.
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // This column and the next two are not null but are not part of the key.
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // From here to the end of the list, all 22 columns are nullable, giving 26 columns in all.
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEventEntity.put(StringResolver.StringDecryptor.decrypt("", ""), TableInfo.Column(StringResolver.StringDecryptor.decrypt("", ""), StringResolver.StringDecryptor.decrypt("", ""), false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The expected table has no foreign keys and no indices.
        val _foreignKeysEventEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEventEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEventEntity: TableInfo = TableInfo(StringResolver.StringDecryptor.decrypt("", ""), _columnsEventEntity, _foreignKeysEventEntity, _indicesEventEntity)
        // Reads the table as it actually exists on this connection, for comparison with the
        // expected one.
        val _existingEventEntity: TableInfo = TableInfo.read(connection, StringResolver.StringDecryptor.decrypt("", ""))
        // A failed result makes Room refuse to open the database, so any change to the table's
        // shape needs a matching migration.
        if (!_infoEventEntity.equals(_existingEventEntity)) {
            // The message puts the expected table first and the table found second, separated by
            // the second string.
            return ValidationResult(false, StringResolver.StringDecryptor.decrypt("", "") + _infoEventEntity + StringResolver.StringDecryptor.decrypt("", "") + _existingEventEntity)
        }
        return ValidationResult(true, null)
    }
}
