/*
 * Saves a mobile number and a normalized Telegram handle for one user, packaged as a suspend
 * lambda a screen can launch. Both values go to AuthRepository.updateProfile in one map. On
 * success a toast is shown and onSuccess receives a copy of user with the new values; on failure
 * or a thrown exception the message goes into errorMessage, and isLoading is cleared in every
 * case.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.AuthRepository

internal class CompleteProfileSaveAction(
    private val trimmedTelegram: String,
    private val user: User,
    private val fullMobile: String,
    private val context: Context,
    private val onSuccess: (User) -> Unit,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>
) : (suspend () -> Unit) {
    override suspend fun invoke() {
        try {
            // Blank input stays empty; "alice" becomes "@alice", and "@alice" is kept as is.
            val finalTelegram = when {
                trimmedTelegram.isBlank() -> ""
                trimmedTelegram.startsWith("@") -> trimmedTelegram
                else -> "@$trimmedTelegram"
            }
            val res = AuthRepository.updateProfile(
                user.uid,
                mapOf("mobile" to fullMobile, "telegram" to finalTelegram)
            )
            if (res.isSuccess) {
                Toast.makeText(context, "Welcome to Nimbus Desk! \uD83D\uDE80 Account Activated Successfully!", Toast.LENGTH_LONG).show()
                onSuccess(user.copy(mobile = fullMobile, telegram = finalTelegram))
            } else errorMessage.value = res.exceptionOrNull()?.message ?: "Update failed"
        } catch (e: Exception) {
            errorMessage.value = e.message
        } finally {
            isLoading.value = false
        }
    }
}
