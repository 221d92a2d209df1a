/*
 * Signs in with the email and password from the screen, then applies the same deleted-or-banned
 * profile check as the Google flow. Failures go to one of two states: a message that mentions
 * email verification opens the verification popup, and any other goes to errorMessage.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableState
import com.prirelor.buymiaccount.repository.AuthRepository

class LoginAction(
    private val onLoginSuccess: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val showVerificationPopup: MutableState<String?>
) {
    suspend fun run() {
        try {
            // Any failure must surface as an exception here; no return value is checked.
            AuthRepository.login(email.value, password.value)
            // Ban check
            val profile = AuthRepository.getUserProfile()
            if (profile == null) {
                AuthRepository.logout()
                errorMessage.value = "This account has been deleted by the Administrator. Please contact support."
            } else if (profile.isBanned) {
                AuthRepository.logout()
                errorMessage.value = "Your account has been blocked by the Administrator. Please contact support."
            } else {
                onLoginSuccess()
            }
        } catch (e: Exception) {
            val msg = e.message ?: "Login failed"
            // Case-insensitive match, so "Please Verify Your Email" also routes to the popup
            // instead of the error text.
            if (msg.contains("verify your email", ignoreCase = true)) {
                showVerificationPopup.value = msg
            } else {
                errorMessage.value = msg
            }
        } finally {
            // Clears the loading state whether sign-in succeeded, was refused or threw.
            isLoading.value = false
        }
    }
}
