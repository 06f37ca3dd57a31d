/*
 * Room reads shift_schedule rows and reads and writes custom_alarms for ShiftRepository; every
 * call suspends.
 */
package com.example.shiftalarm

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ShiftDao {
    /**
     * Returns null when no row matches the date text, team and factory, which getShift turns into
     * 오프.
     */
    @Query("SELECT * FROM shift_schedule WHERE date = :date AND team = :team AND factory = :factory")
    suspend fun getSchedule(date: String, team: String, factory: String): ShiftSchedule?

    @Query("SELECT * FROM custom_alarms")
    suspend fun getAllCustomAlarms(): List<CustomAlarm>

    @Insert
    suspend fun insertCustomAlarm(alarm: CustomAlarm): Long

    @Update
    suspend fun updateCustomAlarm(alarm: CustomAlarm)

    @Delete
    suspend fun deleteCustomAlarm(alarm: CustomAlarm)
}
