/*
 * Signs in with a Google id token, then reads the profile and refuses deleted or banned accounts
 * by signing out again before reporting success.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableState
import com.prirelor.buymiaccount.repository.AuthRepository

class GoogleSignInAction(
    private val idToken: String,
    private val onLoginSuccess: () -> Unit,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>
) {
    suspend fun run() {
        try {
            // Only the success branch checks the profile; a failure result shows its message or a
            // default.
            AuthRepository.googleSignIn(idToken).fold(
                onSuccess = {
                    // Ban check
                    val profile = AuthRepository.getUserProfile()
                    if (profile == null) {
                        // A missing profile is treated as a deleted account, so the new session is
                        // discarded at once.
                        AuthRepository.logout()
                        errorMessage.value = "This account has been deleted by the Administrator. Please contact support."
                    } else if (profile.isBanned) {
                        AuthRepository.logout()
                        errorMessage.value = "Your account has been blocked by the Administrator. Please contact support."
                    } else {
                        onLoginSuccess()
                    }
                },
                onFailure = { errorMessage.value = it.message ?: "Google login failed" }
            )
        } catch (e: Exception) {
            // Catches exceptions thrown outside the Result, such as from getUserProfile or logout.
            errorMessage.value = e.message
        } finally {
            // Clears the loading state on every path.
            isLoading.value = false
        }
    }
}
