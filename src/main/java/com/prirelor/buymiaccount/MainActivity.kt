package com.prirelor.buymiaccount

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.core.content.ContextCompat
import com.prirelor.buymiaccount.repository.AppCookieJar
import com.prirelor.buymiaccount.services.MyNotificationService
import com.prirelor.buymiaccount.ui.screens.RegisterScreen

class MainActivity : ComponentActivity() {

    companion object {
        /** Set by the Cashfree actions while a checkout is open; called with CashfreeWebActivity's result. */
        var onCashfreeResult: ((Boolean, String, String) -> Unit)? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCookieJar.init(this)
        ContextCompat.startForegroundService(this, Intent(this, MyNotificationService::class.java))
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                RegisterScreen(onRegisterSuccess = {}, onNavigateToLogin = {})
            }
        }
    }
}
