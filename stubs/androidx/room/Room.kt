// Stand-in for the androidx.room runtime (not the real library): a small working replacement over
// android.database.sqlite with what the generated code in com/evlaLin/mediation/room and app/event/dao calls.
// The annotations (@Database, @Entity, ...) come from the real room-common jar.
package androidx.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

object Room {
    /**
     * Room rejects a null or blank name here, but this stub passes a null name on to
     * SQLiteOpenHelper, which then opens an in-memory database.
     */
    @JvmStatic
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String?): RoomDatabase.Builder<T> =
        RoomDatabase.Builder(context, klass, name)
}

abstract class RoomDatabase {
    private lateinit var openHelper: SQLiteOpenHelper

    class Builder<T : RoomDatabase>(private val context: Context, private val klass: Class<T>, private val name: String?) {
        // The generated implementation is the database class's name with "_Impl".
        fun build(): T {
            @Suppress("UNCHECKED_CAST")
            val database = Class.forName(klass.name + "_Impl").getDeclaredConstructor().newInstance() as T
            database.init(context, name)
            return database
        }
    }

    private fun init(context: Context, name: String?) {
        val delegate = createOpenDelegate() as RoomOpenDelegate
        openHelper = object : SQLiteOpenHelper(context, name, null, delegate.version) {
            override fun onCreate(db: SQLiteDatabase) {
                val connection = SQLiteConnection(db)
                delegate.createAllTables(connection)
                delegate.onCreate(connection)
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                val connection = SQLiteConnection(db)
                delegate.onPreMigrate(connection)
                val migrations = createAutoMigrations(emptyMap())
                    .filter { it.startVersion >= oldVersion && it.endVersion <= newVersion }
                // This stub only uses the database's auto-migrations and runs every one that falls
                // within the version range. When none matches, it silently drops and recreates all
                // tables. Room instead throws when no migration path is found, unless destructive
                // fallback was enabled.
                if (migrations.isEmpty()) {
                    delegate.dropAllTables(connection)
                    delegate.createAllTables(connection)
                } else {
                    migrations.sortedBy { it.startVersion }.forEach { it.migrate(connection) }
                }
                val result = delegate.onValidateSchema(connection)
                check(result.isValid) { result.expectedFoundMsg.toString() }
                delegate.onPostMigrate(connection)
            }

            override fun onOpen(db: SQLiteDatabase) {
                delegate.onOpen(SQLiteConnection(db))
            }
        }
    }

    fun openConnection(): SQLiteConnection = SQLiteConnection(openHelper.writableDatabase)

    // Android's transactions belong to the thread: the block must not move to another thread.
    suspend fun <R> withTransaction(block: suspend () -> R): R {
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {
            val result = block()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    abstract fun createInvalidationTracker(): InvalidationTracker

    abstract fun createOpenDelegate(): RoomOpenDelegateMarker

    abstract fun clearAllTables()

    open fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()

    open fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

    open fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        emptyList()

    protected fun performClear(hasForeignKeys: Boolean, vararg tableNames: String) {
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {
            if (hasForeignKeys) db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            tableNames.forEach { db.execSQL("DELETE FROM `$it`") }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // Nothing in this project observes the tables, so there is nothing to track.
    fun internalInitInvalidationTracker(connection: SQLiteConnection) {}
}

/** What the generated database names its tables by; nothing in this project observes them (see internalInitInvalidationTracker). */
class InvalidationTracker(
    database: RoomDatabase,
    shadowTablesMap: Map<String, String>,
    viewTables: Map<String, Set<String>>,
    vararg tableNames: String
)

interface RoomOpenDelegateMarker

/** Creates, opens, migrates and checks the schema (see RoomDatabase.init). */
abstract class RoomOpenDelegate(
    val version: Int,
    identityHash: String,
    legacyIdentityHash: String
) : RoomOpenDelegateMarker {
    abstract fun createAllTables(connection: SQLiteConnection)
    abstract fun dropAllTables(connection: SQLiteConnection)
    abstract fun onCreate(connection: SQLiteConnection)
    abstract fun onOpen(connection: SQLiteConnection)
    abstract fun onPreMigrate(connection: SQLiteConnection)
    abstract fun onPostMigrate(connection: SQLiteConnection)
    abstract fun onValidateSchema(connection: SQLiteConnection): ValidationResult

    class ValidationResult(@JvmField val isValid: Boolean, @JvmField val expectedFoundMsg: String?)
}

abstract class EntityInsertAdapter<T> {
    protected abstract fun createQuery(): String

    protected abstract fun bind(statement: SQLiteStatement, entity: T)

    fun insert(connection: SQLiteConnection, entity: T) {
        val statement = connection.prepare(createQuery())
        try {
            bind(statement, entity)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
