/*
 * Checks that AlarmSyncManager keeps the stored custom alarms and the shadow AlarmManager in step.
 * Shifts are written straight into shift_schedule for team A at Jeonju. Each set alarm is compared
 * by its EXTRA_DATE and its trigger time in Seoul time, so a test fails on a wrong day as well as
 * on a wrong minute.
 */
package com.example.shiftalarm

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlarmSyncManagerTest {
    private val app = freshApp()
    private val repo = ShiftRepository(app)
    private lateinit var today: LocalDate

    @Before
    fun setUp() {
        today = seoulToday()
    }

    private fun stored() = runBlocking { repo.getAllCustomAlarms() }

    @Test
    fun addAlarmSetsTheFirstDayWhoseShiftMatches() = runBlocking {
        storeShift(app, today, "오전")
        storeShift(app, today.plusDays(1), "근무")
        val later = laterToday()
        val passed = passedToday()

        // laterToday is still ahead today, so today's 오전 shift decides and the alarm lands today.
        AlarmSyncManager.addAlarm(app, CustomAlarm(time = later, shiftType = "오전")).getOrThrow()
        assertEquals(setOf(today.toString() to millisAt(today, later)), alarmDates(app))

        // Today's time has passed, so tomorrow's shift decides.
        AlarmSyncManager.addAlarm(app, CustomAlarm(time = passed, shiftType = "근무")).getOrThrow()
        // Neither today nor tomorrow works 오후: nothing is set.
        AlarmSyncManager.addAlarm(app, CustomAlarm(time = later, shiftType = "오후")).getOrThrow()

        assertEquals(
            setOf(today.toString() to millisAt(today, later),
                today.plusDays(1).toString() to millisAt(today.plusDays(1), passed)),
            alarmDates(app)
        )
        // Each set alarm carries its row id. The 오후 alarm is stored even though it set nothing, so
        // there are three rows but only two ids.
        val ids = alarms(app).map { it.intent().getIntExtra("EXTRA_ALARM_DB_ID", -1) }.toSet()
        assertEquals(stored().filter { it.shiftType != "오후" }.map { it.id }.toSet(), ids)
        assertEquals(3, stored().size)
    }

    @Test
    fun updateToggleAndDeleteKeepTheSystemAlarmInStep() = runBlocking {
        storeShift(app, today.plusDays(1), "오전")
        AlarmSyncManager.addAlarm(app, CustomAlarm(time = "06:30", shiftType = "오전")).getOrThrow()
        val alarm = stored().single()

        AlarmSyncManager.updateAlarm(app, alarm.copy(time = "07:15")).getOrThrow()
        assertEquals(setOf(today.plusDays(1).toString() to millisAt(today.plusDays(1), "07:15")), alarmDates(app))
        assertEquals("07:15", stored().single().time)

        // Switching off cancels the system alarm but keeps the row, now with isEnabled false.
        AlarmSyncManager.toggleAlarm(app, alarm, false).getOrThrow()
        assertTrue(alarms(app).isEmpty())
        assertEquals(false, stored().single().isEnabled)

        // alarm still holds 06:30, and the test expects that time rather than the stored 07:15, so
        // the passed object decides the time.
        AlarmSyncManager.toggleAlarm(app, alarm, true).getOrThrow()
        assertEquals(setOf(today.plusDays(1).toString() to millisAt(today.plusDays(1), "06:30")), alarmDates(app))

        AlarmSyncManager.deleteAlarm(app, alarm).getOrThrow()
        assertTrue(alarms(app).isEmpty())
        assertTrue(stored().isEmpty())
    }

    @Test
    fun syncReportsAndSchedulesOnlyWhileTheMasterSwitchIsOn() = runBlocking {
        storeShift(app, today.plusDays(1), "오전")
        repo.addCustomAlarm(CustomAlarm(time = "06:00", shiftType = "오전"))
        repo.addCustomAlarm(CustomAlarm(time = "07:00", shiftType = "오전", isEnabled = false))

        val on = AlarmSyncManager.syncAllAlarmsWithCheck(app).getOrThrow()
        // The result is compared whole: SyncResult(2, 1, 1) while the switch is on, then (2, 0, 0)
        // with nothing left set once it is off.
        assertEquals(AlarmSyncManager.SyncResult(2, 1, 1), on)
        assertEquals(setOf(today.plusDays(1).toString() to millisAt(today.plusDays(1), "06:00")), alarmDates(app))

        prefs(app).edit().putBoolean("master_alarm_enabled", false).commit()
        val off = AlarmSyncManager.syncAllAlarmsWithCheck(app).getOrThrow()
        assertEquals(AlarmSyncManager.SyncResult(2, 0, 0), off)
        assertTrue(alarms(app).isEmpty())
    }

    @Test
    fun syncAllAlarmsSetsTodayAndTomorrowAndCancelsAllWhenSwitchedOff() = runBlocking {
        repo.addCustomAlarm(CustomAlarm(time = laterToday(), shiftType = "기타"))
        // No shift is stored for either day, yet the 기타 alarm is set for both today and tomorrow.
        syncAllAlarms(app)
        assertEquals(setOf(today.toString(), today.plusDays(1).toString()),
            alarmDates(app).map { it.first }.toSet())

        scheduleSnooze(app, 5)
        // Turning the switch off and syncing again must also cancel the snooze alarm, not only the
        // custom ones.
        prefs(app).edit().putBoolean("master_alarm_enabled", false).commit()
        syncAllAlarms(app)
        assertTrue(alarms(app).isEmpty())
    }

    @Test
    fun scheduleAlarmsForDateSetsTheAlarmsOfThatDaysShift() = runBlocking {
        val date = today.plusDays(1)
        storeShift(app, date, "오전")
        repo.addCustomAlarm(CustomAlarm(time = "05:40", shiftType = "오전"))
        repo.addCustomAlarm(CustomAlarm(time = "06:40", shiftType = "근무"))
        repo.addCustomAlarm(CustomAlarm(time = "07:40", shiftType = "기타"))

        // The date works 오전, so the 오전 and 기타 alarms are set at 05:40 and 07:40 while the 근무 one
        // is skipped.
        AlarmSyncManager.scheduleAlarmsForDate(app, date).getOrThrow()
        val expected = setOf(date.toString() to millisAt(date, "05:40"), date.toString() to millisAt(date, "07:40"))
        assertEquals(expected, alarmDates(app))

        cancelAlarmsForDate(app, date)
        assertTrue(alarms(app).isEmpty())

        // The top-level twin sets the same alarms.
        scheduleAlarmsForDate(app, date)
        assertEquals(expected, alarmDates(app))
    }

    @Test
    fun getShiftReadsTheStoredShiftElseOff() = runBlocking {
        storeShift(app, today, "오후")
        // storeShift writes team A at Jeonju only, so another team or another date reads as 오프.
        assertEquals("오후", repo.getShift(today, "A", "Jeonju"))
        assertEquals("오프", repo.getShift(today, "B", "Jeonju"))
        assertEquals("오프", repo.getShift(today.plusDays(1), "A", "Jeonju"))
    }
}
