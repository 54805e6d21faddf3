/*
 * Supplies the Room-generated database for EventDatabase: it builds the invalidation tracker,
 * clears tables and creates the open delegate. It declares no type converters, auto-migration
 * specs or auto-migrations, and it hands out one lazily created EventDao_Impl. Room calls these
 * overrides during setup, and the DAO is built on first use of eventDao().
 */
package com.evlaLin.mediation.room

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import app.event.dao.EventDao
import app.event.dao.EventDao_Impl
import app.event.dao.EventDatabaseOpenDelegate
import decoder.StringDecryptor.decrypt
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "ClassName")
class EventDatabase_Impl : EventDatabase() {
    @JvmField
    val lazyDao: Lazy<EventDao> = lazy { createEventDao(this) }

    public override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
        val viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
        // Empty shadow-table and view maps mean only the plainly named tables from decrypt are
        // watched for changes.
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            decrypt("", ""),
        )
    }

    public override fun clearAllTables() {
        // Empties the listed tables through Room's clear routine.
        super.performClear(false, decrypt("", ""))
    }

    public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        // EventDao is registered with an empty list, meaning it needs no type converters.
        _typeConvertersMap.put(EventDao::class, listOf<KClass<*>>())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // No auto-migrations exist, which fits the database still being at version 1.
        val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
        return _autoMigrations
    }

    public override fun eventDao(): EventDao = lazyDao.value

    public override fun createOpenDelegate(): RoomOpenDelegateMarker = EventDatabaseOpenDelegate(this)

    companion object {
        @JvmStatic
        fun createEventDao(_db: EventDatabase_Impl): EventDao = EventDao_Impl(_db)

        @JvmStatic
        fun EventDatabase_Impl.initInvalidationTracker(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
        }
    }
}
