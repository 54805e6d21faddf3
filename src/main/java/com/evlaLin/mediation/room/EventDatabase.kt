package com.evlaLin.mediation.room

import androidx.room.Database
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

    }
}
