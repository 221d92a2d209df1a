/*
 * Draws the signed-in home: a header with logo, greeting and an unread badge, then either a
 * profile-completion form or the chosen section above a three-tab bar, with the notifications and
 * welcome dialogs on top. DashboardScreen keeps the user, the current section and the notification
 * list as remembered state, and the form and profile section hand back an updated user that
 * replaces it. Notifications are fetched once when the screen first appears, and the badge count
 * lives in a state object shared with the mark-read action. fieldColors gives the outlined text
 * fields here and on the other screens one colour set.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.prirelor.buymiaccount.R
import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.AuthRepository
import com.prirelor.buymiaccount.ui.theme.deepNavy
import com.prirelor.buymiaccount.ui.theme.electricBlue
import com.prirelor.buymiaccount.ui.theme.errorRed
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white60
import com.prirelor.buymiaccount.ui.theme.white80
import kotlinx.coroutines.launch

/**
 * Shared by the login, profile-completion and timer-edit fields. Focused fields get white text and
 * an electricBlue border; unfocused ones get dimmer white.
 */
@Composable
internal fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = white80,
    focusedBorderColor = electricBlue,
    unfocusedBorderColor = white60
)

/**
 * The signed-in user's home: the store, My Keys and the profile, under a header with the logo.
 * A profile without a mobile number is completed first.
 */
@Composable
fun DashboardScreen(signedInUser: User, onLogout: () -> Unit) {
    // remember has no key, so a later signedInUser from the caller is ignored. Only onUserChange
    // and the completion form replace this copy.
    var user by remember { mutableStateOf(signedInUser) }
    var section by remember { mutableStateOf("store") }
    var showWelcome by remember { mutableStateOf(false) }
    var notifications by remember { mutableStateOf(emptyList<Map<String, Any>>()) }
    var showNotifications by remember { mutableStateOf(false) }
    // Held as a state object, not delegated, so the same counter can be handed to
    // MarkNotificationsReadAction; any write to it redraws the badge.
    val totalNotifCount = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // A failed fetch leaves an empty list and a zero badge. A notification counts as unread
        // unless its read value is exactly Boolean true: with read true, false and missing on
        // three items, the badge shows 2.
        notifications = runCatching { AuthRepository.getNotifications() }.getOrDefault(emptyList())
        totalNotifCount.intValue = notifications.count { it["read"] != true }
    }

    Column(modifier = Modifier.fillMaxSize().background(deepNavy)) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.app_logo), contentDescription = "MiAccount Store", modifier = Modifier.size(36.dp))
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("MiAccount Store", color = golden, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Hello, ${user.name}", color = white60, fontSize = 13.sp)
            }
            Row(
                modifier = Modifier.clickable {
                    showNotifications = true
                    // The panel shows the list loaded on first appearance and does not fetch it
                    // again. The mark-read action runs in the screen's scope while the dialog is
                    // open.
                    scope.launch { MarkNotificationsReadAction(totalNotifCount)() }
                }.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                DashboardPieces.bellIcon()
                // The badge is hidden at zero.
                if (totalNotifCount.intValue > 0) {
                    Text(
                        "${totalNotifCount.intValue}", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.background(errorRed, CircleShape).padding(horizontal = 6.dp)
                    )
                }
            }
        }

        // The mobile is stored as code, space, number. substringAfter(' ') keeps the number, or
        // the whole string if there is no space. "+91 " and "" give blank and show the form, while
        // "+91 12345" goes on to the sections.
        if (user.mobile.substringAfter(' ').isBlank()) {
            CompleteProfileForm(user) {
                // Replacing user recomposes with the new mobile, so the form goes away once it
                // holds a number, and the welcome dialog opens.
                user = it
                showWelcome = true
            }
            // Leaves the Column early, so neither sections nor tab bar are drawn. The dialogs
            // below sit outside the Column and still show.
            return@Column
        }

        // Only India (+91) pays in rupees
        val isIndia = user.mobile.startsWith("+91")
        // weight(1f) gives the section the height left between header and tab bar.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Any section key other than store and keys shows the profile.
            when (section) {
                "store" -> StoreSection(user, isIndia) { section = "keys" }
                "keys" -> MyKeysSection(isIndia)
                else -> ProfileSection(user, onUserChange = { user = it }, onLogout = onLogout)
            }
        }

        Row(modifier = Modifier.fillMaxWidth().background(surfaceDark)) {
            // These keys must match the when above. The selected tab is drawn golden.
            listOf("store" to "Store", "keys" to "My Keys", "profile" to "Profile").forEach { (key, label) ->
                TextButton(onClick = { section = key }, modifier = Modifier.weight(1f)) {
                    Text(label, color = if (section == key) golden else white60, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    if (showNotifications) {
        NotificationsPanel(notifications) { showNotifications = false }
    }

    // Only the completion form sets this, and both the button and a dismiss clear it.
    if (showWelcome) {
        AlertDialog(
            onDismissRequest = { showWelcome = false },
            containerColor = surfaceDark,
            title = { Text("Welcome, ${user.name}!", color = golden) },
            text = { Text("Your account is ready. Fresh Mi accounts are waiting in the store.", color = white80) },
            confirmButton = {
                Button(
                    onClick = { showWelcome = false },
                    colors = ButtonDefaults.buttonColors(containerColor = golden),
                    content = DashboardPieces.getStartedLabel
                )
            }
        )
    }
}

/** Asks a new profile for its mobile number and Telegram handle, saved by CompleteProfileSaveAction. */
@Composable
private fun CompleteProfileForm(user: User, onSuccess: (User) -> Unit) {
    val context = LocalContext.current
    // Defaults to +91, which makes the dashboard treat the user as India. The code field itself
    // accepts any text.
    var code by remember { mutableStateOf("+91") }
    var mobile by remember { mutableStateOf("") }
    var telegram by remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp).background(surfaceDark, RoundedCornerShape(24.dp)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Complete Your Profile", color = golden, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Add your mobile number to start shopping", color = white60, fontSize = 14.sp)
        errorMessage.value?.let { Text(it, color = errorRed, fontSize = 12.sp) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = code, onValueChange = { code = it }, label = { Text("Code") },
                modifier = Modifier.width(90.dp).padding(end = 8.dp), colors = fieldColors()
            )
            // Digits only, at most 10: pasting "12-34 5" keeps "12345".
            OutlinedTextField(
                value = mobile, onValueChange = { mobile = it.filter { c -> c.isDigit() }.take(10) },
                label = DashboardPieces.completeProfileMobileLabel, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), colors = fieldColors()
            )
        }
        OutlinedTextField(
            value = telegram, onValueChange = { telegram = it }, label = DashboardPieces.optionalTelegramLabel,
            modifier = Modifier.fillMaxWidth(), colors = fieldColors()
        )
        Button(
            onClick = {
                if (mobile.isBlank()) {
                    errorMessage.value = "Please enter your mobile number"
                } else {
                    // Setting isLoading before the launch disables the button at once, so a second
                    // tap cannot start another save.
                    isLoading.value = true
                    errorMessage.value = null
                    // The saved mobile is code and number joined by one space, the form
                    // DashboardScreen splits on: "+91" and "12345" become "+91 12345". The error
                    // and loading states go to the action as holders, not values.
                    scope.launch { CompleteProfileSaveAction(telegram.trim(), user, "$code $mobile", context, onSuccess, errorMessage, isLoading)() }
                }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !isLoading.value,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
        ) {
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White)
            } else {
                Text("Save & Continue", fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                DashboardPieces.sendIcon()
            }
        }
    }
}

/** The notifications dialog: one row per notification, drawn by NotificationItemContent. */
@Composable
private fun NotificationsPanel(items: List<Map<String, Any>>, onClose: () -> Unit) {
    // Rebuilt only when the list changes by equals, so reopening the panel with the same list
    // reuses it.
    val itemContent = remember(items) { NotificationItemContent(items) }
    Dialog(onDismissRequest = onClose) {
        Column(modifier = Modifier.fillMaxWidth().background(surfaceDark, RoundedCornerShape(24.dp)).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Notifications", color = golden, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onClose, content = DashboardPieces.closeIconWhite60)
            }
            // With no items the text shows, and the LazyColumn below is still composed with a
            // count of zero.
            if (items.isEmpty()) Text("No notifications yet", color = white60, modifier = Modifier.padding(vertical = 16.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are addressed by index, and each calls itemContent with the item scope and
                // that index.
                items(
                    count = items.size,
                    contentType = NotificationItemsByIndex(NotificationNoContentType, items)
                ) { index -> itemContent(this, index) }
            }
        }
    }
}
