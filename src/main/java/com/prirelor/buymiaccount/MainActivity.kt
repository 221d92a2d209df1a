/*
 * Picks login, register or dashboard at start and switches between them through one remembered
 * screen string that the screens' callbacks set. onCreate first prepares the cookie jar and starts
 * MyNotificationService. It then draws a dark theme in which a one-off check of the kept session
 * chooses the first screen.
 */
package com.prirelor.buymiaccount

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.prirelor.buymiaccount.repository.AppCookieJar
import com.prirelor.buymiaccount.repository.AuthRepository
import com.prirelor.buymiaccount.services.MyNotificationService
import com.prirelor.buymiaccount.ui.screens.DashboardScreen
import com.prirelor.buymiaccount.ui.screens.LoginScreen
import com.prirelor.buymiaccount.ui.screens.RegisterScreen

class MainActivity : ComponentActivity() {

    companion object {
        /** Set by the Cashfree actions while a checkout is open; called with CashfreeWebActivity's result. */
        var onCashfreeResult: ((Boolean, String, String) -> Unit)? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so it comes before the profile request below, which goes through
        // the client whose cookie jar is AppCookieJar.
        AppCookieJar.init(this)
        ContextCompat.startForegroundService(this, Intent(this, MyNotificationService::class.java))
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // null while the kept session (if any) is checked
                var screen by remember { mutableStateOf<String?>(null) }
                // Runs once for this composition. Any failure of getUserProfile is caught and
                // treated like no account, and a banned profile also goes to login.
                LaunchedEffect(Unit) {
                    val profile = runCatching { AuthRepository.getUserProfile() }.getOrNull()
                    screen = if (profile != null && !profile.isBanned) "dashboard" else "login"
                }
                // A plain property, not Compose state, so it is read again only when something
                // else recomposes, such as a change of screen after login.
                val user = AuthRepository.currentUser
                // Until the check ends nothing is drawn. A "dashboard" screen with no current user
                // falls through to the login branch.
                when {
                    screen == "dashboard" && user != null ->
                        DashboardScreen(user, onLogout = { screen = "login" })
                    screen == "register" ->
                        RegisterScreen(onRegisterSuccess = { screen = "dashboard" }, onNavigateToLogin = { screen = "login" })
                    screen != null ->
                        LoginScreen(onLoginSuccess = { screen = "dashboard" }, onNavigateToRegister = { screen = "register" })
                }
            }
        }
    }
}
