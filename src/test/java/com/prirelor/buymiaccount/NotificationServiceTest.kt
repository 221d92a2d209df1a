package com.prirelor.buymiaccount

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.prirelor.buymiaccount.services.BootReceiver
import com.prirelor.buymiaccount.services.MyNotificationService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationServiceTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun shownTitles() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.filter { it.channelId == "STORE_NOTIFICATIONS" }
        .map { it.extras.getCharSequence("android.title").toString() }

    @Test
    fun mainActivityStartsTheService() {
        assertEquals(MyNotificationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun newNotificationIsShownOnceAndNotAgain() {
        openStore()
        val service = Robolectric.buildService(MyNotificationService::class.java).create().get()
        // the service polls at once: the newest notification is shown
        await { shownTitles() == listOf("Order update") && app.getSharedPreferences("app_prefs", 0).getInt("last_notified_id", -1) == 3 }
        runBlocking { service.fetchAndShowNotifications() }
        assertEquals(listOf("Order update"), shownTitles())
        backend.addNotification("Flash sale", "20% off today")
        runBlocking { service.fetchAndShowNotifications() }
        runBlocking { service.fetchAndShowNotifications() }
        assertEquals(listOf("Order update", "Flash sale"), shownTitles().sortedDescending())
        service.onDestroy()
    }

    @Test
    fun bootReceiverStartsTheService() {
        shadowOf(app).clearStartedServices()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(MyNotificationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // the restart broadcast that the service sends when it is destroyed
        Robolectric.buildService(MyNotificationService::class.java).create().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MyNotificationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
