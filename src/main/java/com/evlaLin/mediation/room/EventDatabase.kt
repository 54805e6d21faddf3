/*
 * Provides a single shared Room database named "events.db" holding Event rows and exposing
 * EventDao. getInstance lazily builds it once with double-checked locking on a shared lock object.
 */
package com.evlaLin.mediation.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evlaLin.mediation.sdk.bean.Event
import app.event.dao.DbLock
import app.event.dao.EventDao

/**
 * 事件的数据库类
 */
@Database(entities = [Event::class], version = 1, exportSchema = false)
abstract class EventDatabase : RoomDatabase() {


    abstract fun eventDao(): EventDao

    companion object {
        @Volatile
        @JvmField
        var instance: EventDatabase? = null

        @JvmField
        val lock = DbLock()

        @JvmStatic
        fun getInstance(context: Context): EventDatabase = instance ?: synchronized(lock) {
            instance ?: Room.databaseBuilder(context.applicationContext, EventDatabase::class.java, "events.db").build()
                .also { instance = it }
        }
    }
}
