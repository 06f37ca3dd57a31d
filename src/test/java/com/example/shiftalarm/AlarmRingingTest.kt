/*
 * Drives the ringing side under Robolectric. AlarmActivity is built from an intent carrying the
 * same extras the receiver sends, and its buttons are clicked to check the resulting snooze alarm
 * and service stop. AlarmForegroundService is built and started directly, while ShadowMediaPlayer
 * records every player it creates.
 */
package com.example.shiftalarm

import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmRingingTest {
    private val app = freshApp()

    private fun ringing(shiftType: String, sound: String?, snooze: Int, repeat: Int) =
        Intent(app, AlarmActivity::class.java)
            .putExtra("EXTRA_SHIFT", shiftType)
            .putExtra("EXTRA_SOUND", sound)
            .putExtra("EXTRA_SNOOZE", snooze)
            .putExtra("EXTRA_SNOOZE_REPEAT", repeat)

    private fun assertServiceStopped() =
        assertEquals(AlarmForegroundService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

    @Test
    fun snoozeSetsTheNextSnoozeAndStopsTheRinging() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java, ringing("오전", "content://media/bell", 7, 2))
            .setup().get()
        assertEquals("오전", activity.requireViewById<TextView>(R.id.alarmShiftText).text.toString())

        val before = System.currentTimeMillis()
        activity.requireViewById<Button>(R.id.btnSnooze).performClick()

        val snooze = alarms(app).single()
        // The alarm must fall 7 minutes, 420000 ms, after the click, with up to a second of slack;
        // its extras keep the sound and interval, but repeat drops from 2 to 1.
        assertTrue(snooze.triggerAtTime - before in 7 * 60_000L..7 * 60_000L + 1000)
        val intent = snooze.intent()
        assertEquals("com.example.shiftalarm.SNOOZE", intent.action)
        assertEquals("content://media/bell", intent.getStringExtra("EXTRA_SOUND"))
        assertEquals(7, intent.getIntExtra("EXTRA_SNOOZE", -1))
        assertEquals(1, intent.getIntExtra("EXTRA_SNOOZE_REPEAT", -1))
        assertServiceStopped()
        assertTrue(activity.isFinishing)

        // cancelSnoozeAlarm must remove the alarm that snooze just set.
        cancelSnoozeAlarm(app)
        assertTrue(alarms(app).isEmpty())
    }

    @Test
    fun dismissStopsTheRingingAndNoRepeatLeftDisablesSnooze() {
        val activity = Robolectric.buildActivity(AlarmActivity::class.java, ringing("근무", null, 5, 0)).setup().get()
        // EXTRA_SNOOZE_REPEAT 0 leaves nothing to snooze, so the button starts disabled and
        // dismissing sets no alarm.
        assertFalse(activity.requireViewById<Button>(R.id.btnSnooze).isEnabled)

        activity.requireViewById<Button>(R.id.btnDismiss).performClick()
        assertServiceStopped()
        assertTrue(activity.isFinishing)
        assertTrue(alarms(app).isEmpty())
    }

    @Test
    fun theServiceShowsItsNotificationAndLoopsTheSoundUntilStopped() {
        val players = mutableListOf<Pair<MediaPlayer, ShadowMediaPlayer>>()
        // Supplies a 1000 ms media info for any data source, so the shadow player can be prepared
        // and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Each player the service creates is recorded with its shadow, which lets the test reach a
        // player held in the service's private field.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players += player to shadow }

        val controller = Robolectric.buildService(AlarmForegroundService::class.java,
            ringing("오전", "content://media/bell", 5, 3)).create().startCommand(0, 1)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("오전", notification.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(AlarmActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className)
        val (player, shadow) = players.single()
        assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/bell")), shadow.dataSource)
        assertTrue(player.isPlaying && player.isLooping)

        // Destroying the service must release its player, which puts the shadow in END.
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadow.state)

        // A second service with no EXTRA_SOUND must fall back to the default alarm URI, the one
        // RingtoneManager.getDefaultUri(TYPE_ALARM) returns.
        Robolectric.buildService(AlarmForegroundService::class.java, ringing("근무", null, 5, 3))
            .create().startCommand(0, 1)
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), players.last().second.dataSource)
    }
}
