/*
 * Password reset here only sets an error message pointing users to the website.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.runtime.MutableState

class ResetPasswordAction(
    private val errorMessage: MutableState<String?>
) {
    fun run() {
        errorMessage.value = "Password reset is available on the website."
    }
}
