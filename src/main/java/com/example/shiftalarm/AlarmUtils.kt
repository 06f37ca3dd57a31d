/*
 * Schedules, cancels and re-syncs shift-dependent alarms through AlarmManager, with every date
 * taken in the Seoul zone. An alarm fires on a date only when its shift type is "기타" or equals the
 * shift ShiftRepository returns for that date, team and factory. Each alarm-and-date pair maps
 * through getAlarmId to a PendingIntent request code. The cancel paths rebuild a PendingIntent
 * with the same receiver, action and code so it matches the one that was scheduled. Snooze and
 * test alarms use their own fixed codes. Timing is set by setExactAlarm, which tries setAlarmClock
 * first.
 */
package com.example.shiftalarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

const val TAG = "ShiftAlarm"

/**
 * Days and trigger instants are computed in this zone whatever the device zone is, so "today" and
 * the trigger millis follow Seoul time.
 */
val SEOUL_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

/**
 * Schedules at most one occurrence, today if it is still ahead and the shift matches, otherwise
 * tomorrow. If neither date matches, both dates' codes are cancelled so a stale registration
 * cannot fire.
 */
suspend fun scheduleNextAlarm(context: Context, alarm: CustomAlarm, team: String, factory: String) {
    if (!alarm.isEnabled) {
        Log.d(TAG, "알람 비활성화됨, 예약 안함: ID=${alarm.id}")
        return
    }
    val repo = ShiftRepository(context)
    val today = LocalDate.now(SEOUL_ZONE)
    val now = LocalDateTime.now(SEOUL_ZONE)

    // Time must be "H:mm"-style with exactly two numeric parts; anything else returns without
    // scheduling or cancelling.
    val timeParts = alarm.time.split(":")
    if (timeParts.size != 2) return
    val hour = timeParts[0].toIntOrNull() ?: return
    val min = timeParts[1].toIntOrNull() ?: return

    val alarmDateTimeToday = LocalDateTime.of(today, LocalTime.of(hour, min))
    val todayShift = repo.getShift(today, team, factory)

    // Example: at 07:00 an alarm set for "06:30" is already past, so this takes the tomorrow
    // branch even when today's shift matches.
    if (alarmDateTimeToday.isAfter(now) && (alarm.shiftType == "기타" || alarm.shiftType == todayShift)) {
        scheduleAlarmForDate(context, alarm, today, team, factory)
        Log.d(TAG, "오늘 알람 예약: ${alarm.time} (ID=${alarm.id})")
    } else {
        val tomorrow = today.plusDays(1)
        val tomorrowShift = repo.getShift(tomorrow, team, factory)

        if (alarm.shiftType == "기타" || alarm.shiftType == tomorrowShift) {
            scheduleAlarmForDate(context, alarm, tomorrow, team, factory)
            Log.d(TAG, "내일 알람 예약: ${alarm.time} (ID=${alarm.id})")
        } else {
            cancelAlarmForDate(context, alarm.id, today)
            cancelAlarmForDate(context, alarm.id, tomorrow)
        }
    }
}

/**
 * Request code is alarmDbId * 100 + (the date's epoch day mod 61), e.g. DB id 7 on 2024-05-01
 * (epoch day 19844) gives 7 * 100 + 19 = 719. Dates more than 30 days away return -1, and every
 * caller skips them. The code depends on the date alone, so a date keeps it on a later day, and the
 * 61 dates within 30 days of today get distinct codes.
 */
fun getAlarmId(alarmDbId: Int, date: LocalDate): Int {
    // The window is measured from the current Seoul date, so a code can only be built for dates in
    // today ± 30 days.
    val today = LocalDate.now(SEOUL_ZONE)
    val daysDiff = ChronoUnit.DAYS.between(today, date).toInt()
    val offset = daysDiff + 30 // -30~+30 범위 대응

    // The date's part stays within 0..60, so these codes never equal the fixed 888888 or 999999
    // used below, which would need 88 and 99.
    return if (offset in 0..60) {
        // 알람 DB ID와 날짜 번호(0~60)를 합쳐 고유한 요청 코드를 만든다
        alarmDbId * 100 + (date.toEpochDay() % 61).toInt()
    } else {
        -1
    }
}

private suspend fun scheduleAlarmForDate(
    context: Context,
    alarm: CustomAlarm,
    date: LocalDate,
    team: String,
    factory: String
) {
    // Date outside the ±30-day window: nothing is scheduled.
    val alarmId = getAlarmId(alarm.id, date)
    if (alarmId == -1) return

    // Clears any earlier registration under this code before the new one is made.
    cancelAlarmInternal(context, alarmId)

    val timeParts = alarm.time.split(":")
    val hour = timeParts[0].toIntOrNull() ?: return
    val min = timeParts[1].toIntOrNull() ?: return

    val dateTime = LocalDateTime.of(date, LocalTime.of(hour, min))
        .withSecond(0)
        .withNano(0)

    val triggerTime = dateTime
        .atZone(SEOUL_ZONE)
        .toInstant()
        .toEpochMilli()

    // A past trigger time returns here, after the cancel above, so that slot ends up empty rather
    // than firing immediately.
    if (triggerTime <= System.currentTimeMillis()) return

    // The extras carry the alarm's time, sound and snooze settings, so the receiver gets them from
    // the intent itself.
    val intent = Intent(context, AlarmReceiver::class.java).apply {
        action = "com.example.shiftalarm.ALARM_TRIGGER"
        putExtra("EXTRA_ALARM_DB_ID", alarm.id)
        putExtra("EXTRA_DATE", date.toString())
        putExtra("EXTRA_TIME", alarm.time)
        putExtra("EXTRA_SHIFT_TYPE", alarm.shiftType)
        putExtra("EXTRA_SOUND", alarm.soundUri)
        putExtra("EXTRA_SNOOZE", alarm.snoozeInterval)
        putExtra("EXTRA_SNOOZE_REPEAT", alarm.snoozeRepeat)
    }

    // Matching for later cancellation uses the request code plus the intent's component and
    // action; extras are ignored. This is why the cancel helpers rebuild only the action.
    val pendingIntent = PendingIntent.getBroadcast(
        context,
        alarmId,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    setExactAlarm(context, triggerTime, pendingIntent)
    Log.d(TAG, "알람 예약 완료: $date ${alarm.time} (AlarmID: $alarmId, DbID: ${alarm.id})")
}

// =============================================
// 알람 취소 함수들
// =============================================

fun cancelAlarm(context: Context, alarmDbId: Int) {
    val today = LocalDate.now(SEOUL_ZONE)
    cancelAlarmForDate(context, alarmDbId, today)
    cancelAlarmForDate(context, alarmDbId, today.plusDays(1))
    Log.d(TAG, "알람 취소 완료: ID=$alarmDbId")
}

private fun cancelAlarmForDate(context: Context, alarmDbId: Int, date: LocalDate) {
    val alarmId = getAlarmId(alarmDbId, date)
    if (alarmId == -1) return
    cancelAlarmInternal(context, alarmId)
}

/**
 * Iterates every stored alarm, enabled or not, so disabled alarms still get their code for this
 * date cleared.
 */
suspend fun cancelAlarmsForDate(context: Context, date: LocalDate) {
    val repo = ShiftRepository(context)
    val alarms = repo.getAllCustomAlarms()
    for (alarm in alarms) {
        cancelAlarmForDate(context, alarm.id, date)
    }
    Log.d(TAG, "${date} 날짜의 모든 알람 취소 완료")
}

// 해당 날짜/팀/공장 기준으로 알람 예약
suspend fun scheduleAlarmsForDate(context: Context, date: LocalDate) {
    val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
    if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
        Log.d(TAG, "마스터 알람 꺼짐, 스케줄링 중단")
        return
    }

    val repo = ShiftRepository(context)
    val team = prefs.getString("selected_team", "A") ?: "A"
    val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"

    val shiftForDate = repo.getShift(date, team, factory)
    val alarms = repo.getAllCustomAlarms()

    // Disabled alarms are skipped here without cancelling, so a registration they already had for
    // this date stays in place.
    for (alarm in alarms) {
        if (!alarm.isEnabled) continue

        if (alarm.shiftType == "기타" || alarm.shiftType == shiftForDate) {
            scheduleAlarmForDate(context, alarm, date, team, factory)
        } else {
            cancelAlarmForDate(context, alarm.id, date)
        }
    }

    Log.d(TAG, "${date} 날짜 알람 스케줄링 완료")
}

/**
 * Does the same work as cancelAlarmInternal, inline, for today and tomorrow of every stored alarm,
 * then clears the single snooze slot.
 */
suspend fun cancelAllAlarms(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val repo = ShiftRepository(context)
    val alarms = repo.getAllCustomAlarms()
    val today = LocalDate.now(SEOUL_ZONE)

    for (alarm in alarms) {
        // offset is 0 and 1, giving today and tomorrow.
        repeat(2) { offset ->
            val date = today.plusDays(offset.toLong())
            val alarmId = getAlarmId(alarm.id, date)
            if (alarmId != -1) {
                val intent = Intent(context, AlarmReceiver::class.java).apply {
                    action = "com.example.shiftalarm.ALARM_TRIGGER"
                }
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    alarmId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }
        }
    }
    cancelSnoozeAlarm(context)
    Log.d(TAG, "모든 알람 취소 완료")
}

// =============================================
// 알람 동기화
// =============================================

/**
 * 모든 커스텀 알람을 DB에서 읽어서 다시 예약합니다.
 * 마스터 알람이 꺼져 있으면 모든 알람을 취소합니다.
 */
suspend fun syncAllAlarms(context: Context) {
    Log.d(TAG, "===== 알람 동기화 시작 =====")

    val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)

    // 1. 마스터 알람 상태 확인
    if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
        Log.d(TAG, "마스터 알람 꺼짐, 모든 알람 취소")
        cancelAllAlarms(context)
        return
    }

    // 2. 현재 설정 가져오기
    val repo = ShiftRepository(context)
    val team = prefs.getString("selected_team", "A")
        ?: "A"
    val factory = prefs.getString("selected_factory", "Jeonju")
        ?: "Jeonju"

    val today = LocalDate.now(SEOUL_ZONE)

    // 3. 기존 예약된 모든 알람 취소 (깨끗하게 다시 시작)
    val alarms = repo.getAllCustomAlarms()
    // Clears yesterday through tomorrow for every alarm, including disabled ones, so a disabled
    // alarm ends with nothing registered.
    for (alarm in alarms) {
        // 어제~내일 범위에서 취소
        repeat(3) { offset ->
            val date = today.plusDays(offset.toLong() - 1)
            cancelAlarmForDate(context, alarm.id, date)
        }
    }

    // 4. 각 알람별로 다시 스케줄링
    var scheduledCount = 0
    for (alarm in alarms) {
        if (!alarm.isEnabled) continue

        // 오늘과 내일 각각 근무 조건이 맞으면 예약
        for (offset in 0..1) {
            val date = today.plusDays(offset.toLong())
            val shiftForDate = repo.getShift(date, team, factory)

            // The counter counts date matches. A match whose time is already past is counted even
            // though scheduleAlarmForDate returns without registering it.
            if (alarm.shiftType == "기타" || alarm.shiftType == shiftForDate) {
                scheduleAlarmForDate(context, alarm, date, team, factory)
                scheduledCount++
            }
        }
    }

    Log.d(TAG, "===== 알람 동기화 완료: ${scheduledCount}개 예약 =====")
}

// =============================================
// 내부 알람 취소
// =============================================

fun cancelAlarmInternal(context: Context, alarmId: Int) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java).apply {
        action = "com.example.shiftalarm.ALARM_TRIGGER"
    }

    val pendingIntent = PendingIntent.getBroadcast(
        context,
        alarmId,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    alarmManager.cancel(pendingIntent)
    pendingIntent.cancel()
}

// =============================================
// 알람 예약
// =============================================

fun setExactAlarm(context: Context, triggerTime: Long, pendingIntent: PendingIntent) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // On Android 12 and later, without exact-alarm permission, this logs and returns; nothing is
    // scheduled and callers are not told.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (!alarmManager.canScheduleExactAlarms()) {
            Log.e(TAG, "정확한 알람 권한 없음!")
            return
        }
    }

    try {
        val showIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val showPendingIntent = PendingIntent.getActivity(
            context,
            0,
            showIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmClockInfo = AlarmManager.AlarmClockInfo(triggerTime, showPendingIntent)
        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
        Log.d(TAG, "setAlarmClock 예약 성공")
    } catch (e: Exception) {
        Log.e(TAG, "setAlarmClock 실패, fallback 사용", e)
        // Fallback when setAlarmClock throws: an exact RTC_WAKEUP alarm that may fire in Doze. A
        // second failure is only logged.
        try {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
        } catch (e2: Exception) {
            Log.e(TAG, "모든 알람 예약 방법 실패", e2)
        }
    }
}

// =============================================
// 스누즈
// =============================================

fun scheduleSnooze(
    context: Context,
    snoozeMin: Int,
    soundUri: String? = null,
    snoozeRepeat: Int = 3
) {
    val intent = Intent(context, AlarmReceiver::class.java).apply {
        action = "com.example.shiftalarm.SNOOZE"
        putExtra("EXTRA_SHIFT_TYPE", "SNOOZE")
        putExtra("EXTRA_SOUND", soundUri)
        putExtra("EXTRA_SNOOZE", snoozeMin)
        putExtra("EXTRA_SNOOZE_REPEAT", snoozeRepeat)
    }

    val pendingIntent = PendingIntent.getBroadcast(
        context,
        999999,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // Minutes to milliseconds in Int arithmetic, e.g. 10 minutes gives 10 * 60 * 1000 = 600000 ms
    // after the current time.
    val triggerTime = System.currentTimeMillis() + (snoozeMin * 60 * 1000)
    setExactAlarm(context, triggerTime, pendingIntent)
    Log.d(TAG, "스누즈 알람 예약: ${snoozeMin}분 후")
}

/**
 * Must rebuild the same SNOOZE action and code 999999 to match what scheduleSnooze registered.
 */
fun cancelSnoozeAlarm(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java).apply {
        action = "com.example.shiftalarm.SNOOZE"
    }
    val pendingIntent = PendingIntent.getBroadcast(
        context,
        999999,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    alarmManager.cancel(pendingIntent)
    pendingIntent.cancel()
    Log.d(TAG, "스누즈 알람 취소")
}

// =============================================
// 테스트
// =============================================

fun scheduleTestAlarm(context: Context) {
    val intent = Intent(context, AlarmReceiver::class.java).apply {
        action = "com.example.shiftalarm.ALARM_TRIGGER"
        putExtra("EXTRA_SHIFT_TYPE", "테스트")
        putExtra("EXTRA_TIME", "TEST")
    }

    val pendingIntent = PendingIntent.getBroadcast(
        context,
        888888,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val triggerTime = System.currentTimeMillis() + 5000
    setExactAlarm(context, triggerTime, pendingIntent)
    Log.d(TAG, "테스트 알람 예약: 5초 후")
}
