/*
 * Shows the main screen from its view binding and makes sure one daily AlarmWorker run is queued
 * under ALARM_WORK_NAME.
 */
package com.example.shiftalarm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.shiftalarm.databinding.ActivityMainBinding
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 매일 오늘과 내일 알람을 다시 예약 (이미 등록된 작업은 유지)
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            ALARM_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AlarmWorker>(1, TimeUnit.DAYS).build()
        )
    }

    /**
     * AppStartTest looks the queued work up by this name to check that only one item exists.
     */
    companion object {
        const val ALARM_WORK_NAME = "AlarmWorker"
    }
}
