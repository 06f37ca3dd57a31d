/*
 * Starts the app as the launcher would and checks the main screen and the daily AlarmWorker queued
 * under ALARM_WORK_NAME. It also checks one worker run and the inflation of two settings layouts.
 * The test WorkManager is set up before MainActivity is built, since its onCreate enqueues the
 * work.
 */
package com.example.shiftalarm

import android.view.LayoutInflater
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.ListenableWorker
import com.example.shiftalarm.databinding.ActivityMainBinding
import com.example.shiftalarm.databinding.FragmentSettingsAdditionalBinding
import com.example.shiftalarm.databinding.FragmentSettingsLabBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = freshApp()

    @Test
    fun theLauncherShowsTheMainScreenAndEnqueuesTheDailyWorker() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component?.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The binding is rebuilt from the content view's first child, the root that MainActivity
        // set.
        val binding = ActivityMainBinding.bind(activity.findViewById<View>(android.R.id.content).let {
            (it as android.view.ViewGroup).getChildAt(0)
        })
        assertTrue(binding.calendarCard.isShown && binding.headerRoot.isShown)

        // single() also checks that exactly one work item exists under the name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(MainActivity.ALARM_WORK_NAME).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // A second start keeps the work already enqueued.
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        assertEquals(work.id,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(MainActivity.ALARM_WORK_NAME).get().single().id)
    }

    @Test
    fun theWorkerSetsTomorrowsAlarmsByTomorrowsShift() = runBlocking {
        val tomorrow = seoulToday().plusDays(1)
        storeShift(app, tomorrow, "오후")
        val repo = ShiftRepository(app)
        repo.addCustomAlarm(CustomAlarm(time = "13:00", shiftType = "오후"))
        repo.addCustomAlarm(CustomAlarm(time = "05:00", shiftType = "오전"))

        // Tomorrow works 오후, so only the 13:00 alarm is set for it. The 05:00 오전 alarm is set on
        // neither day, and today adds nothing because it has no stored shift.
        val result = TestListenableWorkerBuilder.from(app, AlarmWorker::class.java).build().startWork().get()
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(setOf(tomorrow.toString() to millisAt(tomorrow, "13:00")), alarmDates(app))
    }

    @Test
    fun theSettingsBindingsInflate() {
        val inflater = LayoutInflater.from(Robolectric.buildActivity(MainActivity::class.java).get())
        val additional = FragmentSettingsAdditionalBinding.inflate(inflater)
        assertEquals(R.id.themeSpinner, additional.themeSpinner.id)
        // Inflating is the whole check here, since the call throws if the layout cannot be
        // inflated.
        FragmentSettingsLabBinding.inflate(inflater)
    }
}
