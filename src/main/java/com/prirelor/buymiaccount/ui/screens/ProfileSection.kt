/*
 * Shows the signed-in user's profile card with two modal dialogs, one for editing name, mobile and
 * Telegram handle and one for changing the password. ProfileSection owns the flags that open each
 * dialog, and each dialog hands back through a callback that clears its flag. Edited users are
 * passed upward through onUserChange rather than stored here. The photo is reloaded whenever the
 * user's profilePhoto value changes: the load action runs, then whatever file
 * AuthRepository.profilePicFile points to is decoded. Logout and password change run as coroutines
 * on the composition's scope, and the caller is told only after the repository call returns.
 */
package com.prirelor.buymiaccount.ui.screens

import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.AuthRepository
import com.prirelor.buymiaccount.ui.theme.electricBlue
import com.prirelor.buymiaccount.ui.theme.errorRed
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white10
import com.prirelor.buymiaccount.ui.theme.white60
import kotlinx.coroutines.launch

/** The signed-in user's details and photo, editing them, the password, and logout. */
@Composable
internal fun ProfileSection(user: User, onUserChange: (User) -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Decoded photo kept across recompositions; null leaves the circle as an empty placeholder.
    var photo by remember { mutableStateOf<ImageBitmap?>(null) }
    // Each flag, while true, adds its dialog after the main column; the dialog's close callback
    // sets it back to false.
    var editing by remember { mutableStateOf(false) }
    var changingPassword by remember { mutableStateOf(false) }

    // Keyed on profilePhoto, so the effect restarts, cancelling any run in progress, only when
    // that value changes. runCatching swallows any exception from the load action and the decode
    // still runs, so whatever file is already at that path is shown. If the file is missing or
    // unreadable, decodeFile returns null and the placeholder stays.
    LaunchedEffect(user.profilePhoto) {
        runCatching { LoadProfilePictureAction(context, user)() }
        photo = BitmapFactory.decodeFile(AuthRepository.profilePicFile(context).path)?.asImageBitmap()
    }

    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The clip makes the square bitmap show as a circle; the box keeps its 88 dp size even
        // when no photo is drawn.
        Box(modifier = Modifier.size(88.dp).clip(CircleShape).background(white10)) {
            photo?.let { Image(it, contentDescription = "Profile photo", modifier = Modifier.size(88.dp)) }
        }
        Text(user.name, color = golden, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Column(
            modifier = Modifier.fillMaxWidth().background(surfaceDark, RoundedCornerShape(20.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Label and value pairs are drawn in this order. An empty Telegram handle is shown as
            // a dash, while an empty email or mobile is shown as it is.
            listOf("Email" to user.email, "Mobile" to user.mobile, "Telegram" to user.telegram.ifEmpty { "—" }).forEach { (label, value) ->
                Text(label, color = white60, fontSize = 12.sp)
                Text(value, color = Color.White, fontSize = 16.sp)
            }
        }
        Button(onClick = { editing = true }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = electricBlue)) {
            Text("Edit Profile", fontWeight = FontWeight.Bold)
        }
        OutlinedButton(onClick = { changingPassword = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Change Password", color = Color.White)
        }
        TextButton(
            onClick = {
                scope.launch {
                    // Logout finishes before onLogout runs, so the caller moves on only after the
                    // repository call returns; an exception from logout ends the coroutine before
                    // onLogout is reached.
                    AuthRepository.logout()
                    onLogout()
                }
            },
            content = DashboardPieces.logoutButtonContent
        )
    }

    if (editing) {
        // The dialog passes null on cancel or outside tap; only a non-null User is forwarded to
        // onUserChange, and the dialog closes in either case.
        EditProfileDialog(user) { saved ->
            saved?.let(onUserChange)
            editing = false
        }
    }
    // This dialog's callback only signals closing; success feedback is shown inside the dialog
    // itself.
    if (changingPassword) ChangePasswordDialog { changingPassword = false }
}

/**
 * The fields are seeded from user once, because the remembered states have no key, so a new user
 * arriving while the dialog is open does not reset them. SAVE sets isSaving first, which disables
 * the button so a second tap cannot start a parallel save. It then passes the state objects
 * themselves, not their values, to EditProfileSaveAction together with onDismiss, so the action
 * reads the current text and can write isSaving.
 */
@Composable
private fun EditProfileDialog(user: User, onDismiss: (User?) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(user.name) }
    val mobile = remember { mutableStateOf(user.mobile) }
    val telegram = remember { mutableStateOf(user.telegram) }
    val isSaving = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { onDismiss(null) },
        containerColor = surfaceDark,
        title = DashboardPieces.editProfileTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = DashboardPieces.fullNameLabel, colors = fieldColors())
                OutlinedTextField(value = mobile.value, onValueChange = { mobile.value = it }, label = DashboardPieces.mobileNumberLabel, colors = fieldColors())
                OutlinedTextField(value = telegram.value, onValueChange = { telegram.value = it }, label = DashboardPieces.telegramUsernameLabel, colors = fieldColors())
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    isSaving.value = true
                    scope.launch { EditProfileSaveAction(user.uid, context, user, onDismiss, name, mobile, telegram, isSaving)() }
                },
                enabled = !isSaving.value,
                colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
            ) { Text("SAVE") }
        },
        dismissButton = { TextButton(onClick = { onDismiss(null) }, content = DashboardPieces.editProfileCancelLabel) }
    )
}

/**
 * Checks locally before any network call: an empty new password, or one that differs from the
 * confirmation, shows the error line and sends nothing. The current password is not checked here.
 * Otherwise the Result of changePassword is folded. On success a toast is shown and the dialog
 * closes. On failure the exception message, or a fallback, is shown, and the dialog stays open
 * with the fields kept.
 */
@Composable
private fun ChangePasswordDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // Null hides the error line. An error stays visible until the next UPDATE tap overwrites it or
    // a success closes the dialog.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceDark,
        title = DashboardPieces.changePasswordTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                error?.let { Text(it, color = errorRed, fontSize = 12.sp) }
                OutlinedTextField(value = current, onValueChange = { current = it }, label = DashboardPieces.currentPasswordLabel, visualTransformation = PasswordVisualTransformation(), colors = fieldColors())
                OutlinedTextField(value = new, onValueChange = { new = it }, label = DashboardPieces.newPasswordLabel, visualTransformation = PasswordVisualTransformation(), colors = fieldColors())
                OutlinedTextField(value = confirm, onValueChange = { confirm = it }, label = DashboardPieces.confirmNewPasswordLabel, visualTransformation = PasswordVisualTransformation(), colors = fieldColors())
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (new.isEmpty() || new != confirm) {
                        // The same text is used for an empty new password, for example new = ""
                        // and confirm = "".
                        error = "New passwords do not match"
                    } else {
                        scope.launch {
                            // fold takes the success lambda first and the failure lambda second.
                            AuthRepository.changePassword(current, new).fold(
                                {
                                    Toast.makeText(context, "Password changed", Toast.LENGTH_SHORT).show()
                                    onDismiss()
                                },
                                { error = it.message ?: "Password change failed" }
                            )
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
            ) { Text("UPDATE") }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = DashboardPieces.changePasswordCancelLabel) }
    )
}
