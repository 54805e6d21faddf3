// Stand-in for androidx.room.migration (not the real library): what the generated EventDatabase_Impl names.
package androidx.room.migration

import androidx.sqlite.SQLiteConnection

abstract class Migration(@JvmField val startVersion: Int, @JvmField val endVersion: Int) {
    abstract fun migrate(connection: SQLiteConnection)
}

interface AutoMigrationSpec
