package com.prirelor.buymiaccount.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/** Starts MyNotificationService again after boot and when the service asks to be restarted. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, so only boot and the restart broadcast start the service.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == "com.prirelor.buymiaccount.RESTART_SERVICE") {
            ContextCompat.startForegroundService(context, Intent(context, MyNotificationService::class.java))
        }
    }
}
