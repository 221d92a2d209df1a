/*
 * Builds a User from the form fields and registers it, calling the success callback only when the
 * result succeeds. Failure messages carrying the verification prefix fill the popup state with the
 * remainder; others become the error text.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableState

import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.AuthRepository

/** Registers the account via AuthRepository; on failure shows the verification popup or the error message. */

internal suspend fun registerAccount(
    onRegisterSuccess: () -> Unit,
    name: String,
    email: String,
    selectedCode: String,
    mobile: String,
    telegram: String,
    password: String,
    showVerificationPopup: MutableState<String?>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        // Mobile joins code and number with a space, so "+44" and "7000" give "+44 7000".
        val newUser = User(
            uid = "",
            displayName = name,
            name = name,
            email = email,
            mobile = "$selectedCode $mobile",
            telegram = telegram
        )
        AuthRepository.register(newUser, password).getOrThrow()
        onRegisterSuccess()
    } catch (e: Exception) {
        val msg = e.message ?: "Registration failed"
        if (msg.startsWith("requires_verification:")) {
            showVerificationPopup.value = msg.removePrefix("requires_verification:")
        } else {
            errorMessage.value = msg
        }
    } finally {
        // Clears loading on every path, success or failure.
        isLoading.value = false
    }
}
