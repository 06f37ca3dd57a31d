/*
 * Checks under Robolectric that AlarmReceiver rings only when it should. Alarms are either set
 * through AlarmSyncManager, scheduleSnooze or scheduleTestAlarm and then fired from the shadow
 * AlarmManager, or trigger intents are broadcast directly. The receiver's database check runs off
 * the main thread, so tests wait for its logged outcomes and then run the main looper until
 * AlarmActivity starts. Ringing means AlarmForegroundService started first, then AlarmActivity,
 * both carrying the same shift, sound and snooze extras.
 */
package com.example.shiftalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val app = freshApp()
    private val repo = ShiftRepository(app)
    private lateinit var today: LocalDate

    @Before
    fun setUp() {
        today = seoulToday()
    }

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fires the one alarm that AlarmManager holds, as the system would. */
    private fun fireSetAlarm() {
        // single() fails unless exactly one alarm is set, and sending its PendingIntent stands in
        // for AlarmManager going off.
        alarms(app).single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun trigger(id: Int, date: LocalDate) = Intent(app, AlarmReceiver::class.java)
        .setAction("com.example.shiftalarm.ALARM_TRIGGER")
        .putExtra("EXTRA_ALARM_DB_ID", id)
        .putExtra("EXTRA_DATE", date.toString())

    /**
     * The activity must not start together with the service; it only shows up once
     * awaitStartedActivity runs the looper on, and then both intents must carry the given values.
     */
    private fun assertRang(shiftType: String, sound: String?, snooze: Int, repeat: Int) {
        val service = shadowOf(app).nextStartedService
        assertEquals(AlarmForegroundService::class.java.name, service.component?.className)
        assertNull(shadowOf(app).peekNextStartedActivity())
        val activity = awaitStartedActivity(app)
        assertEquals(AlarmActivity::class.java.name, activity.component?.className)
        for (intent in listOf(service, activity)) {
            assertEquals(shiftType, intent.getStringExtra("EXTRA_SHIFT"))
            assertEquals(sound, intent.getStringExtra("EXTRA_SOUND"))
            assertEquals(snooze, intent.getIntExtra("EXTRA_SNOOZE", -1))
            assertEquals(repeat, intent.getIntExtra("EXTRA_SNOOZE_REPEAT", -1))
        }
    }

    private fun assertSilent() {
        assertNull(shadowOf(app).nextStartedService)
        // Running the looper a second further means an activity started after a delay would still
        // be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anAddedAlarmRingsWhenAlarmManagerFiresIt() = runBlocking {
        storeShift(app, today, "오전")
        val alarm = CustomAlarm(time = laterToday(), shiftType = "오전", soundUri = "content://media/bell",
            snoozeInterval = 10, snoozeRepeat = 2)
        AlarmSyncManager.addAlarm(app, alarm).getOrThrow()

        fireSetAlarm()
        awaitReceiverOutcomes(1)
        assertRang("오전", "content://media/bell", 10, 2)
    }

    @Test
    fun theReceiverChecksTheDatabaseBeforeRinging() = runBlocking {
        storeShift(app, today, "근무")
        val id = repo.addCustomAlarm(CustomAlarm(time = "06:00", shiftType = "기타")).toInt()
        val disabledId = repo.addCustomAlarm(CustomAlarm(time = "06:00", shiftType = "근무", isEnabled = false)).toInt()
        val otherShiftId = repo.addCustomAlarm(CustomAlarm(time = "06:00", shiftType = "오전")).toInt()

        // An unknown id 99, a disabled alarm and an 오전 alarm on a 근무 day must all stay silent,
        // giving three outcomes in all.
        broadcast(trigger(99, today))
        broadcast(trigger(disabledId, today))
        broadcast(trigger(otherShiftId, today))
        awaitReceiverOutcomes(3)
        assertSilent()

        // 기타 rings on any shift.
        broadcast(trigger(id, today))
        awaitReceiverOutcomes(4)
        // The ringing shows today's stored shift rather than 기타, and an alarm built without sound
        // or snooze values rings with null, 5 and 3.
        assertRang("근무", null, 5, 3)
    }

    @Test
    fun theBroadcastStaysOpenUntilTheCheckHasStartedTheRinging() = runBlocking {
        storeShift(app, today, "오전")
        val id = repo.addCustomAlarm(CustomAlarm(time = "06:00", shiftType = "오전")).toInt()
        val serviceWhenFinished = CompletableFuture<Intent?>()
        val whenFinished = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                serviceWhenFinished.complete(shadowOf(app).peekNextStartedService())
            }
        }
        // The final receiver of an ordered broadcast runs only after the other receivers finish,
        // so the service it records shows whether ringing started before the broadcast closed.
        app.sendOrderedBroadcast(trigger(id, today), null, whenFinished, null, 0, null, null)
        val deadline = System.currentTimeMillis() + 10_000
        while (!serviceWhenFinished.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals(AlarmForegroundService::class.java.name, serviceWhenFinished.getNow(null)?.component?.className)
    }

    @Test
    fun theMasterSwitchSilencesEverythingElseRingsWithoutARow() {
        prefs(app).edit().putBoolean("master_alarm_enabled", false).commit()
        // With the switch off, the fired snooze stays silent. The same snooze alarm is still
        // listed, so it can be fired again after switching on; it then rings as SNOOZE with no
        // schedule row stored.
        scheduleSnooze(app, 5, null, 1)
        fireSetAlarm()
        assertSilent()

        prefs(app).edit().putBoolean("master_alarm_enabled", true).commit()
        fireSetAlarm()
        assertRang("SNOOZE", null, 5, 1)
    }

    @Test
    fun theTestAlarmRingsInFiveSecondsWithoutADatabaseCheck() {
        val before = System.currentTimeMillis()
        scheduleTestAlarm(app)
        val alarm = alarms(app).single()
        // The trigger time must fall 5 to 6 seconds after the call, which leaves room for the time
        // the call itself takes.
        assertTrue(alarm.triggerAtTime - before in 5000..6000)

        fireSetAlarm()
        assertRang("테스트", null, 5, 3)
    }
}
