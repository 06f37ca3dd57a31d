package com.example.shiftalarm

import androidx.room.Entity

/**
 * The shift that a team works at a factory on one date (ISO text, e.g. 2024-05-01).
 */
@Entity(tableName = "shift_schedule", primaryKeys = ["date", "team", "factory"])
data class ShiftSchedule(
    val date: String,
    val team: String,
    val factory: String,
    val shiftType: String
)
