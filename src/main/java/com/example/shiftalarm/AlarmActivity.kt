/*
 * Shows the ringing alarm's shift over the lock screen and ends the ringing. Dismiss stops
 * AlarmForegroundService and finishes the activity. Snooze first calls scheduleSnooze with one
 * repeat fewer, then does the same. Every value comes from the launching intent's extras, and
 * showAlarm reads them again when a new intent arrives, so the text and both button handlers
 * follow the latest alarm.
 */
package com.example.shiftalarm

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * The ringing screen: shows the shift, and stops AlarmForegroundService on dismiss or snooze.
 */
class AlarmActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 27 these two calls do not exist, and no lock-screen flags are set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        setContentView(R.layout.activity_alarm)
        showAlarm()
    }

    // AlarmReceiver reuses a running AlarmActivity (SINGLE_TOP), so a new alarm replaces the extras.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showAlarm()
    }

    private fun showAlarm() {
        // Missing extras fall back to 근무, 5 minutes and 3 repeats. For example,
        // EXTRA_SNOOZE_REPEAT 2 leaves snooze enabled and a press passes 1 to scheduleSnooze,
        // while 0 disables the button.
        val shiftType = intent.getStringExtra("EXTRA_SHIFT") ?: "근무"
        val soundUri = intent.getStringExtra("EXTRA_SOUND")
        val snoozeMinutes = intent.getIntExtra("EXTRA_SNOOZE", 5)
        val snoozeRepeat = intent.getIntExtra("EXTRA_SNOOZE_REPEAT", 3)

        ActivityCompat.requireViewById<TextView>(this, R.id.alarmShiftText).text = shiftType
        ActivityCompat.requireViewById<Button>(this, R.id.btnDismiss).setOnClickListener { stopAlarm() }
        ActivityCompat.requireViewById<Button>(this, R.id.btnSnooze).apply {
            // 남은 반복이 없으면 스누즈 불가
            isEnabled = snoozeRepeat > 0
            setOnClickListener {
                scheduleSnooze(this@AlarmActivity, snoozeMinutes, soundUri, snoozeRepeat - 1)
                stopAlarm()
            }
        }
    }

    private fun stopAlarm() {
        stopService(Intent(this, AlarmForegroundService::class.java))
        finish()
    }
}
