package com.example.shiftalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AlarmReceiver : BroadcastReceiver() {

    private val TAG = "AlarmReceiver"

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d(TAG, "===== 알람 수신 =====")

        // 0) 마스터 알람 확인
        val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
        // The master switch is checked before everything else, so turning it off also drops snooze
        // broadcasts.
        if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
            Log.w(TAG, "마스터 알람이 꺼져있어 알람을 무시합니다.")
            return
        }
        
        // 1. 스누즈는 무조건 허용 (저장된 정보 확인 없이 실행)
        if (intent?.action == "com.example.shiftalarm.SNOOZE") {
            // Snooze intents skip the database and shift checks entirely and always ring while the
            // master switch is on.
            startAlarm(context, intent)
            return
        }

        // 2. 일반 알람인 경우 DB 검증 (일정 기반 알람인 경우에만)
        val alarmDbId = intent?.getIntExtra("EXTRA_ALARM_DB_ID", -1) ?: -1
        
        // An ID of -1 means no database ID was sent, so the else branch starts the alarm without
        // any checks.
        if (alarmDbId != -1) {
            // goAsync keeps the broadcast, and with it the process, alive until the checks finish.
            val pendingResult = goAsync()
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            // The checks run on the IO dispatcher, so onReceive returns before they finish. Each
            // broadcast gets its own scope, and every exit path cancels it and finishes the broadcast.
            coroutineScope.launch {
                try {
                    val repo = ShiftRepository(context)
                    val customAlarm = repo.getAllCustomAlarms().find { it.id == alarmDbId }
                    
                    // DB에 알람이 없거나 비활성화되었다면 -> 취소된 알람으로 간주 (Ghost Alarm Kill)
                    if (customAlarm == null) {
                        // An ID that no longer matches a stored custom alarm means the alarm was
                        // deleted, so it stays silent.
                        Log.w(TAG, "DB에서 알람을 찾을 수 없음 (삭제됨): ID=$alarmDbId")
                        coroutineScope.cancel()
                        return@launch
                    }
                    
                    if (!customAlarm.isEnabled) {
                        Log.w(TAG, "알람이 비활성화됨: ID=$alarmDbId")
                        coroutineScope.cancel()
                        return@launch
                    }
                    
                    // 근무 조건 재검증 (Shift Condition Check)
                    // 예: 오전 알람인데 오늘 오프라면 울리지 않음.
                    val targetDateStr = intent?.getStringExtra("EXTRA_DATE")
                    if (targetDateStr != null) {
                        // The date is parsed as an ISO date such as 2024-05-01. A parse failure
                        // goes to the catch below and the alarm does not ring.
                        val date = java.time.LocalDate.parse(targetDateStr)
                        // If no team or factory was ever saved, the check falls back to "A" and
                        // "Jeonju".
                        val team = prefs.getString("selected_team", "A") ?: "A"
                        val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
                        val actualShiftType = repo.getShift(date, team, factory)
                        
                        // 알람의 shiftType이 "기타"가 아니면서, 실제 근무 형태와 일치하지 않으면 알람 무시
                        // 실제 근무가 "오프"인데 "오전" 알람이면 당연히 안 울려야 함
                        if (customAlarm.shiftType != "기타" && customAlarm.shiftType != actualShiftType) {
                            // Alarms marked "기타" ring on any shift. Any other alarm must exactly
                            // equal the shift that getShift returns for that date.
                            Log.w(TAG, "근무 조건이 맞지 않음: 알람=${customAlarm.shiftType}, 실제=${actualShiftType}")
                            coroutineScope.cancel()
                            return@launch
                        }
                    }

                    // 모든 조건 통과 시 알람 시작
                    startAlarm(context, intent)
                    
                    // Coroutine 완료
                    coroutineScope.cancel()
                } catch (e: Exception) {
                    // Any exception during the checks suppresses the alarm instead of ringing it.
                    Log.e(TAG, "알람 검증 중 오류", e)
                    coroutineScope.cancel()
                } finally {
                    pendingResult.finish()
                }
            }
        } else {
            // DB ID가 없는 알람은 검증 없이 바로 시작
            startAlarm(context, intent)
        }
    }

    private fun startAlarm(context: Context, intent: Intent?) {
        // WakeLock
        // PARTIAL_WAKE_LOCK: CPU가 켜져있게 함
        // ACQUIRE_CAUSES_WAKEUP: 절전 모드 상태를 깨움
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "ShiftAlarm::AlarmWakeLock"
        )
        // The 30-second timeout is only an upper bound. The finally block releases the lock after
        // 5 seconds.
        wakeLock.acquire(30000L) // 30초 후 자동 해제 (안전장치)

        try {
            // Get data from intent
            val shiftType = intent?.getStringExtra("EXTRA_SHIFT_TYPE") ?: "근무"
            val soundUri = intent?.getStringExtra("EXTRA_SOUND")
            val snoozeMinutes = intent?.getIntExtra("EXTRA_SNOOZE", 5) ?: 5
            val snoozeRepeat = intent?.getIntExtra("EXTRA_SNOOZE_REPEAT", 3) ?: 3

            // ForegroundService 시작
            val serviceIntent = Intent(context, AlarmForegroundService::class.java).apply {
                // The incoming EXTRA_SHIFT_TYPE is passed on under the key EXTRA_SHIFT.
                putExtra("EXTRA_SHIFT", shiftType)
                putExtra("EXTRA_SOUND", soundUri)
                putExtra("EXTRA_SNOOZE", snoozeMinutes)
                putExtra("EXTRA_SNOOZE_REPEAT", snoozeRepeat)
            }
            context.startForegroundService(serviceIntent)
            Log.d(TAG, "ForegroundService 시작 완료")

            // AlarmActivity 실행 (Delay 적용)
            val activityIntent = Intent(context, AlarmActivity::class.java).apply {
                putExtra("EXTRA_SHIFT", shiftType)
                putExtra("EXTRA_SOUND", soundUri)
                putExtra("EXTRA_SNOOZE", snoozeMinutes)
                putExtra("EXTRA_SNOOZE_REPEAT", snoozeRepeat)
                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP
                // with SINGLE_TOP reuses a running AlarmActivity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            }

            // 500ms 후 Activity 실행
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    // This runs 500 ms after the service start, so the service is started before
                    // the activity.
                    context.startActivity(activityIntent)
                    Log.d(TAG, "AlarmActivity 실행 완료: $shiftType")
                } catch (e: Exception) {
                    Log.e(TAG, "AlarmActivity 실행 실패", e)
                }
            }, 500)
            
        } catch (e: Exception) {
            Log.e(TAG, "알람 실행 실패", e)
        } finally {
             // WakeLock release (Activity가 실행되는 500ms + 여유분 후에 해제)
             Handler(Looper.getMainLooper()).postDelayed({
                 // The release runs even if startAlarm threw. The isHeld check skips a lock that
                 // has already timed out.
                 if (wakeLock.isHeld) wakeLock.release()
             }, 5000) // 5초 뒤 해제
        }
    }
}
