/*
 * Room database holding the ShiftSchedule and CustomAlarm tables, reached through ShiftDao.
 * getDatabase builds one instance lazily and returns it on every later call, locking only on first
 * use.
 */
package com.example.shiftalarm

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ShiftSchedule::class, CustomAlarm::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun shiftDao(): ShiftDao

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads reading it
         * without locking.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding an Activity;
                // destructive fallback recreates tables, losing stored data, when the version
                // changes without a migration.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "shift_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
