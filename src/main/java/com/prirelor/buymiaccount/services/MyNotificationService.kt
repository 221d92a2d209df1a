/*
 * Runs a foreground service that polls a notifications endpoint every minute while a user is
 * signed in and posts the newest item if its id is higher than the last one shown. onCreate sets
 * up the channel, promotes the service to the foreground, starts the polling coroutine and arms a
 * repeating alarm aimed at BootReceiver. The last shown id lives in the "app_prefs" shared
 * preferences, so it survives restarts. Removing the task or destroying the service sends the same
 * restart broadcast to BootReceiver that the alarm sends.
 */
package com.prirelor.buymiaccount.services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.prirelor.buymiaccount.repository.AuthRepository
import com.prirelor.buymiaccount.utils.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONObject

class MyNotificationService : Service() {

    /**
     * Holds the service's own low-importance channel; it must exist before any notification is
     * built with this id.
     */
    val CHANNEL_ID = "PERSISTENT_SERVICE"
    var lastNotificationId = -1
    /**
     * Runs on the IO dispatcher because the HTTP call below blocks; SupervisorJob stops a failed
     * child from cancelling the scope.
     */
    val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    var isFirstCallback = true
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        // The channel is created first because startForegroundService posts a notification on it.
        createPersistentChannel()
        startForegroundService()
        startNotificationListener()
        startUserTimerListener()
        scheduleKeepAlive()
    }

    fun createPersistentChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Background Service",
            NotificationManager.IMPORTANCE_MIN
        )

        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    fun startForegroundService() {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("MiAccountStore Service")
            .setContentText("Checking for updates...")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()

        // Uses fixed id 1001, so each later call, such as the one from onStartCommand, replaces
        // the same ongoing notification.
        startForeground(1001, notification)
    }

    fun startNotificationListener() {
        startNotificationPolling()
    }

    fun startNotificationPolling() {
        // The loop ends only when onDestroy cancels serviceScope, which makes isActive false or
        // throws at delay.
        serviceScope.launch {
            while (isActive) {
                try {
                    val user = AuthRepository.currentUser
                    // While no user is signed in, a cycle only waits out the delay.
                    if (user != null) {
                        fetchAndShowNotifications()
                    }
                } catch (e: Exception) {
                    Log.e("MyNotificationService", "Error polling notifications: ${e.message}")
                }
                delay(60000) // Poll every 60 seconds
            }
        }
    }

    suspend fun fetchAndShowNotifications() {
        val request = Request.Builder()
            .url("https://api.example/user/get_notifications.php")
            .get()
            .build()

        // This is a blocking call; it is meant to run only on the IO scope above.
        val response = AuthRepository.httpClient.newCall(request).execute()
        val bodyString = response.body?.string() ?: ""
        val json = JSONObject(bodyString)
        val notificationsArr = json.optJSONArray("notifications")

        if (notificationsArr != null && notificationsArr.length() > 0) {
            // Only the element at index 0 is read; the code treats it as the latest.
            val latest = notificationsArr.getJSONObject(0)
            val id = latest.optInt("id")
            val title = latest.optString("title")
            val message = latest.optString("message")

            val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
            // The -1 default means that on first run any id of 0 or higher is shown.
            val lastId = prefs.getInt("last_notified_id", -1)

            // Example: with 5 stored, a latest id of 7 is shown and 7 is saved; a later 7 or 5 is
            // skipped.
            if (id > lastId) {
                NotificationHelper.showNotification(this@MyNotificationService, title, message)
                prefs.edit().putInt("last_notified_id", id).apply()
            }
        }
    }

    fun startUserTimerListener() {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundService()
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /* ---------------- KEEP ALIVE ---------------- */

    fun scheduleKeepAlive() {
        val intent = Intent(applicationContext, BootReceiver::class.java).apply {
            action = "com.prirelor.buymiaccount.RESTART_SERVICE"
        }

        // Request code 2 with FLAG_UPDATE_CURRENT makes each call replace the same pending
        // broadcast, so repeated onCreate calls do not add more alarms.
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            2,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager =
            getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Fires about every 15 minutes (900000 ms), starting 15 minutes from now, and can wake the
        // device.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 15 * 60 * 1000,
            15 * 60 * 1000L,
            pendingIntent
        )
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        val restartIntent = Intent(
            applicationContext,
            BootReceiver::class.java
        ).apply {
            action = "com.prirelor.buymiaccount.RESTART_SERVICE"
        }

        sendBroadcast(restartIntent)
    }

    override fun onDestroy() {
        // Cancels polling before teardown so no network loop outlives the service.
        serviceScope.cancel()
        super.onDestroy()

        val restartIntent = Intent(
            applicationContext,
            BootReceiver::class.java
        ).apply {
            action = "com.prirelor.buymiaccount.RESTART_SERVICE"
        }

        sendBroadcast(restartIntent)
    }
}
