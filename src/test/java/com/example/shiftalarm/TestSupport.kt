package com.example.shiftalarm

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLog

/** A fresh application with an empty database and exact alarms allowed. */
fun freshApp(): Application {
    // Room's singleton outlives each test's application: drop it so each test gets its own database.
    val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (instance.get(null) as AppDatabase?)?.close()
    instance.set(null, null)
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    return RuntimeEnvironment.getApplication()
}

/** Seoul's today, waiting out the last three minutes before midnight so that a test's day stays the same. */
fun seoulToday(): LocalDate {
    val now = LocalDateTime.now(SEOUL_ZONE)
    if (now.toLocalTime().isAfter(LocalTime.of(23, 57))) {
        Thread.sleep(Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMillis() + 1000)
    }
    return LocalDate.now(SEOUL_ZONE)
}

private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")

/** "HH:mm" over a minute ahead: still today after seoulToday(). */
fun laterToday(): String = LocalTime.now(SEOUL_ZONE).plusMinutes(2).format(HH_MM)

/** "HH:mm" of the current minute: already passed today. */
fun passedToday(): String = LocalTime.now(SEOUL_ZONE).format(HH_MM)

fun millisAt(date: LocalDate, time: String): Long =
    LocalDateTime.of(date, LocalTime.parse(time)).atZone(SEOUL_ZONE).toInstant().toEpochMilli()

fun storeShift(context: Context, date: LocalDate, shiftType: String) {
    AppDatabase.getDatabase(context).openHelper.writableDatabase.execSQL(
        "INSERT OR REPLACE INTO shift_schedule (date, team, factory, shiftType) VALUES (?, ?, ?, ?)",
        arrayOf(date.toString(), "A", "Jeonju", shiftType)
    )
}

fun prefs(context: Context) = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)

fun alarms(context: Context): List<ShadowAlarmManager.ScheduledAlarm> =
    shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

fun ShadowAlarmManager.ScheduledAlarm.intent(): Intent = shadowOf(operation).savedIntent

/** The dates of the set alarms, with their trigger times. */
fun alarmDates(context: Context): Set<Pair<String?, Long>> =
    alarms(context).map { it.intent().getStringExtra("EXTRA_DATE") to it.triggerAtTime }.toSet()

/** Waits until AlarmReceiver's checks, which run off the main thread, have logged `count` outcomes. */
fun awaitReceiverOutcomes(count: Int) {
    val deadline = System.currentTimeMillis() + 10_000
    while (ShadowLog.getLogsForTag("AlarmReceiver")
            .count { it.type >= Log.WARN || it.msg.startsWith("ForegroundService") } < count) {
        check(System.currentTimeMillis() < deadline) { "AlarmReceiver decided nothing" }
        Thread.sleep(10)
    }
}

/** Runs the main looper on, 500 ms at a time, until an activity is started. */
fun awaitStartedActivity(app: Application): Intent {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        shadowOf(app).nextStartedActivity?.let { return it }
        check(System.currentTimeMillis() < deadline) { "no activity started" }
        Thread.sleep(10)
    }
}
