/*
 * Keeps the alarm ringing as a foreground service. Each start command posts a high-importance
 * ongoing notification whose tap reopens AlarmActivity with the same extras, then loops the chosen
 * sound through a MediaPlayer held in player. That player is shared between onStartCommand and
 * onDestroy, so a repeated start replaces it and stopping the service, as AlarmActivity does,
 * releases it.
 */
package com.example.shiftalarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

/**
 * Rings until stopped: an ongoing notification that opens AlarmActivity, and the alarm sound
 * (EXTRA_SOUND, else the default alarm sound) on a loop.
 */
class AlarmForegroundService : Service() {

    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val shiftType = intent?.getStringExtra("EXTRA_SHIFT") ?: "근무"

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.alarm_channel), NotificationManager.IMPORTANCE_HIGH)
        )
        val activityIntent = Intent(this, AlarmActivity::class.java).apply {
            // Copying every extra lets the reopened AlarmActivity read the same shift, sound and
            // snooze values; FLAG_UPDATE_CURRENT below overwrites the extras of an earlier
            // PendingIntent with request code 0.
            intent?.extras?.let { putExtras(it) }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        val contentIntent = PendingIntent.getActivity(
            this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(getString(R.string.alarm_title))
            .setContentText(shiftType)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .build()
        // The service enters the foreground before any sound work, so a slow or failing player
        // setup still leaves the notification up.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        )

        val soundUri = intent?.getStringExtra("EXTRA_SOUND")?.let(Uri::parse)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // A second start while ringing frees the old player first, so only one sound loops.
        player?.release()
        player = try {
            MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
                )
                setDataSource(this@AlarmForegroundService, soundUri)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            // When any step of the player setup throws, the service stays in the foreground with
            // its notification but plays nothing, since player is left null.
            Log.e(TAG, "알람 소리 재생 실패: $soundUri", e)
            null
        }
        // The system will not recreate the service if it kills it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "shift_alarm_ringing"
        private const val NOTIFICATION_ID = 1001
    }
}
