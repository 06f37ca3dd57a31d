/*
 * Wraps ShiftDao from the AppDatabase singleton. Custom alarms pass through unchanged, and a
 * LocalDate is turned into the ISO text the shift table keys on.
 */
package com.example.shiftalarm

import android.content.Context
import java.time.LocalDate

class ShiftRepository(context: Context) {
    private val dao = AppDatabase.getDatabase(context).shiftDao()

    suspend fun getAllCustomAlarms(): List<CustomAlarm> = dao.getAllCustomAlarms()

    /**
     * The stored shift of that date, or "오프" when none is stored.
     */
    suspend fun getShift(date: LocalDate, team: String, factory: String): String =
        dao.getSchedule(date.toString(), team, factory)?.shiftType ?: "오프"

    /**
     * Returns the new row id, which the tests cast to Int for EXTRA_ALARM_DB_ID.
     */
    suspend fun addCustomAlarm(alarm: CustomAlarm): Long = dao.insertCustomAlarm(alarm)

    suspend fun updateCustomAlarm(alarm: CustomAlarm) = dao.updateCustomAlarm(alarm)

    suspend fun deleteCustomAlarm(alarm: CustomAlarm) = dao.deleteCustomAlarm(alarm)
}
