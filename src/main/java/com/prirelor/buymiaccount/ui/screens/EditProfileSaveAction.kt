/*
 * Saves the edited name, mobile and Telegram values from the screen's mutable states for the given
 * uid in one AuthRepository.updateProfile call. Success shows a toast and passes onDismiss a copy
 * of user with the new values; failure shows a toast with the error message.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.AuthRepository

class EditProfileSaveAction(private val uid: String, private val context: Context, private val user: User?, private val onDismiss: (User?) -> Unit, private val name: MutableState<String>, private val mobile: MutableState<String>, private val telegram: MutableState<String>, private val isSaving: MutableState<Boolean>) : (suspend () -> Unit) {
    override suspend fun invoke() {
        val updates = mapOf("name" to name.value, "mobile" to mobile.value, "telegram" to telegram.value)
        val result = AuthRepository.updateProfile(uid, updates)
        // isSaving is reset before the result is checked, and only when updateProfile returns
        // instead of throwing.
        isSaving.value = false
        if (result.isSuccess) {
            Toast.makeText(context, "Profile Saved!", Toast.LENGTH_SHORT).show()
            // If user is null, onDismiss receives null even though the save succeeded.
            onDismiss(user?.copy(name = name.value, mobile = mobile.value, telegram = telegram.value))
        } else Toast.makeText(context, "\u274C Update failed: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
    }
}
