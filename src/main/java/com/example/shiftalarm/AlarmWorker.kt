package com.example.shiftalarm

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AlarmWorker: 내일과 오늘의 알람 스케줄링을 실행하는 Worker
 */
class AlarmWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * All scheduling runs on the IO dispatcher.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // 1. 내일 알람 스케줄링 (내일 날짜 기준)
            val tomorrow = LocalDate.now(SEOUL_ZONE).plusDays(1)
            AlarmSyncManager.scheduleAlarmsForDate(applicationContext, tomorrow)
            
            // 2. 오늘 알람 스케줄링 (오늘 날짜 기준 - 재설정)
            val today = LocalDate.now(SEOUL_ZONE)
            AlarmSyncManager.scheduleAlarmsForDate(applicationContext, today)

            Result.success()
        } catch (e: Exception) {
            Log.e("AlarmWorker", "알람 스케줄링 실패", e)
            // A retry reschedules both days, including one that already succeeded.
            Result.retry()
        }
    }
}
