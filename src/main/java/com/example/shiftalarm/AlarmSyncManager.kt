/*
 * Keeps stored custom alarms and their scheduled system alarms in step. Each add, update, delete
 * or toggle writes through ShiftRepository, then cancels or schedules through cancelAlarm and
 * scheduleNextAlarm, all on Dispatchers.IO, and wraps the outcome in a Result that carries any
 * thrown exception. Team and factory are read from the ShiftAlarmPrefs preferences, defaulting to
 * "A" and "Jeonju", and are passed to scheduling. syncAllAlarmsWithCheck cancels every stored
 * alarm, then reschedules the enabled ones only when the master switch is on.
 * scheduleAlarmsForDate builds one day's broadcasts directly, matching each alarm's shift type
 * against the repository's shift for that date.
 */
package com.example.shiftalarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AlarmSyncManager {
    private const val TAG = "AlarmSyncManager"

    /**
     * Counts reported by syncAllAlarmsWithCheck; scheduledAlarms is the number of
     * scheduleNextAlarm calls made, so it equals enabledAlarms whenever the sync completes.
     */
    data class SyncResult(
        val totalAlarms: Int,
        val enabledAlarms: Int,
        val scheduledAlarms: Int
    )
    suspend fun addAlarm(context: Context, alarm: CustomAlarm): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val repo = ShiftRepository(context)
                val newId = repo.addCustomAlarm(alarm)
                Log.d(TAG, "알람 DB 추가 완료: ID=$newId")
                val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
                val team = prefs.getString("selected_team", "A") ?: "A"
                val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
                // The copy carries the id returned by the repository, narrowed to Int, so
                // scheduling uses the same id that updateAlarm, deleteAlarm and toggleAlarm later
                // pass to cancelAlarm.
                val alarmWithId = alarm.copy(id = newId.toInt())
                scheduleNextAlarm(context, alarmWithId, team, factory)
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e(TAG, "알람 추가 실패", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 알람 업데이트
     * 기존 알람 취소 → DB 업데이트 → 재예약
     */
    suspend fun updateAlarm(context: Context, alarm: CustomAlarm): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val repo = ShiftRepository(context)
                // Cancelling first means a disabled alarm stays unscheduled after the update,
                // because rescheduling below happens only when isEnabled is true.
                cancelAlarm(context, alarm.id)
                Log.d(TAG, "기존 알람 취소 완료: ID=${alarm.id}")
                repo.updateCustomAlarm(alarm)
                Log.d(TAG, "알람 DB 업데이트 완료: ID=${alarm.id}")
                if (alarm.isEnabled) {
                    val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
                    val team = prefs.getString("selected_team", "A") ?: "A"
                    val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
                    scheduleNextAlarm(context, alarm, team, factory)
                    Log.d(TAG, "알람 재예약 완료: ID=${alarm.id}")
                }
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e(TAG, "알람 수정 실패", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 알람 삭제
     * 예약 취소 → DB 삭제
     */
    suspend fun deleteAlarm(context: Context, alarm: CustomAlarm): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Cancellation needs alarm.id, so it runs before the row is removed; if
                // cancelAlarm throws, the delete is skipped and a failure is returned.
                cancelAlarm(context, alarm.id)
                Log.d(TAG, "알람 예약 취소 완료: ID=${alarm.id}")
                val repo = ShiftRepository(context)
                repo.deleteCustomAlarm(alarm)
                Log.d(TAG, "알람 DB 삭제 완료: ID=${alarm.id}")
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e(TAG, "알람 삭제 실패", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 알람 토글 (개별 알람 활성/비활성화)
     */
    suspend fun toggleAlarm(context: Context, alarm: CustomAlarm, enable: Boolean): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val repo = ShiftRepository(context)
                val updated = alarm.copy(isEnabled = enable)
                // Enabling saves first and then schedules the updated copy, while disabling
                // cancels first and then saves, so the stored flag and the schedule change in
                // opposite orders.
                if (enable) {
                    repo.updateCustomAlarm(updated)
                    val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
                    val team = prefs.getString("selected_team", "A") ?: "A"
                    val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
                    scheduleNextAlarm(context, updated, team, factory)
                    Log.d(TAG, "알람 활성화 완료: ID=${alarm.id}")
                } else {
                    cancelAlarm(context, alarm.id)
                    repo.updateCustomAlarm(updated)
                    Log.d(TAG, "알람 비활성화 완료: ID=${alarm.id}")
                }
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e(TAG, "알람 토글 실패", e)
                Result.failure(e)
            }
        }
    }

    suspend fun syncAllAlarmsWithCheck(context: Context): Result<SyncResult> {
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "전체 알람 동기화 시작")
                val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
                val repo = ShiftRepository(context)
                val allAlarms = repo.getAllCustomAlarms()

                // 기존 모든 알람 예약 취소
                allAlarms.forEach { alarm -> cancelAlarm(context, alarm.id) }
                Log.d(TAG, "기존 모든 알람 취소 완료: ${allAlarms.size}개")

                if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
                    Log.d(TAG, "마스터 알람 꺼짐, 동기화 종료")
                    return@withContext Result.success(SyncResult(allAlarms.size, 0, 0))
                }

                val team = prefs.getString("selected_team", "A") ?: "A"
                val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"

                val enabledAlarms = allAlarms.filter { it.isEnabled }
                enabledAlarms.forEach { alarm ->
                    scheduleNextAlarm(context, alarm, team, factory)
                }
                Log.d(TAG, "알람 재예약 완료: ${enabledAlarms.size}개 알람")

                Result.success(SyncResult(
                    totalAlarms = allAlarms.size,
                    enabledAlarms = enabledAlarms.size,
                    scheduledAlarms = enabledAlarms.size
                ))
            } catch (e: Exception) {
                Log.e(TAG, "전체 알람 동기화 실패", e)
                Result.failure(e)
            }
        }
    }

    /**
     * 모든 알람이 아닌, '특정 날짜' 1일치 알람만 스케줄링합니다.
     */
    suspend fun scheduleAlarmsForDate(context: Context, date: LocalDate): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
                // With the master switch off this returns success without cancelling anything
                // already set for the date.
                if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
                    return@withContext Result.success(Unit)
                }

                val repo = ShiftRepository(context)
                val team = prefs.getString("selected_team", "A") ?: "A"
                val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"

                val allAlarms = repo.getAllCustomAlarms()
                val shiftType = repo.getShift(date, team, factory)

                // 해당 날짜의 기존 알람은 모두 취소하고 새로 설정
                allAlarms.forEach { alarm ->
                    val alarmId = getAlarmId(alarm.id, date)
                    if (alarmId != -1) {
                        cancelAlarmInternal(context, alarmId)
                    }
                }

                allAlarms.forEach { alarm ->
                    if (!alarm.isEnabled) return@forEach
                    // An alarm whose shiftType is "기타" is scheduled on any date; others are
                    // scheduled only when they equal the shift returned for this date.
                    if (alarm.shiftType == "기타" || alarm.shiftType == shiftType) {
                        val now = LocalDateTime.now(SEOUL_ZONE)
                        // alarm.time is read as hour:minute, so "07:30" gives 7 and 30. A
                        // non-numeric part skips just this alarm, but a missing colon or an
                        // out-of-range value such as 25 throws and ends the whole run with a
                        // failure.
                        val parts = alarm.time.split(":")
                        val hour = parts[0].toIntOrNull() ?: return@forEach // 유효성 검사
                        val minute = parts[1].toIntOrNull() ?: return@forEach
                        val alarmTime = LocalDateTime.of(date, LocalTime.of(hour, minute))

                        // Only today's date is compared with the current time: with now at 08:00,
                        // a 07:30 alarm today is skipped, while any other date is scheduled as
                        // given.
                        if (date == LocalDate.now(SEOUL_ZONE) && alarmTime.isBefore(now)) {
                            return@forEach
                        }

                        val alarmId = getAlarmId(alarm.id, date)
                        if (alarmId != -1) {
                            // The extras carry the alarm's id, date, time, shift, sound and snooze
                            // settings to AlarmReceiver under the trigger action string.
                            val intent = Intent(context, AlarmReceiver::class.java).apply {
                                action = "com.example.shiftalarm.ALARM_TRIGGER"

                                // 모든 정보를 수신자에게 전달
                                putExtra("EXTRA_ALARM_DB_ID", alarm.id)
                                putExtra("EXTRA_DATE", date.toString())
                                putExtra("EXTRA_TIME", alarm.time)
                                putExtra("EXTRA_SHIFT_TYPE", alarm.shiftType)
                                putExtra("EXTRA_SOUND", alarm.soundUri)
                                putExtra("EXTRA_SNOOZE", alarm.snoozeInterval)
                                putExtra("EXTRA_SNOOZE_REPEAT", alarm.snoozeRepeat)
                            }
                            // The per-date alarmId is the request code, and FLAG_UPDATE_CURRENT
                            // replaces the extras of a matching existing PendingIntent rather than
                            // creating a second one; Android 12 and later require FLAG_IMMUTABLE
                            // or FLAG_MUTABLE.
                            val pendingIntent = PendingIntent.getBroadcast(
                                context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                            // The wall-clock time is read in SEOUL_ZONE, the same zone used for
                            // now above, and turned into epoch milliseconds for setExactAlarm.
                            val triggerTime = alarmTime.atZone(SEOUL_ZONE).toInstant().toEpochMilli()
                            setExactAlarm(context, triggerTime, pendingIntent)
                        }
                    }
                }
                Log.d(TAG, "$date 알람 스케줄링 완료")
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e(TAG, "알람 스케줄링 실패: $date", e)
                Result.failure(e)
            }
        }
    }
}
