/*
 * Shows a dialog with a fixed title and the given text. The OK button and a dismiss both call
 * onDismiss, so the caller closes it by clearing its own state, as LoginScreen does with
 * showVerificationPopup.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white80

/** Tells the user to verify the email address before logging in. */
@Composable
fun EmailVerificationDialog(text: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceDark,
        title = { Text("Verify your email", color = golden) },
        text = { Text(text, color = white80) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK", color = Color.White) } }
    )
}
