package com.example.shiftalarm

import android.content.SharedPreferences

object ShiftAlarmDefaults {
    /**
     * The master switch in ShiftAlarmPrefs: on unless it was set off.
     */
    fun isMasterAlarmEnabled(prefs: SharedPreferences): Boolean =
        prefs.getBoolean("master_alarm_enabled", true)
}
