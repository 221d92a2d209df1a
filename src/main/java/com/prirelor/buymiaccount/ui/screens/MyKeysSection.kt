/*
 * Lists the user's orders with their credentials and a countdown for each order. MyKeysSection
 * loads the orders through PaymentRepository and reloads them whenever a card calls onAction,
 * which bumps a counter the load is keyed on. Each OrderCard treats its timer as running when
 * timerExpiry parses as a number and as paused otherwise, and it ticks once a second only while
 * running. The timer buttons and EditTimerDialog run suspending functions in the card's scope and
 * pass onAction along.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirelor.buymiaccount.models.Transaction
import com.prirelor.buymiaccount.repository.PaymentRepository
import com.prirelor.buymiaccount.ui.theme.electricBlue
import com.prirelor.buymiaccount.ui.theme.emeraldGreen
import com.prirelor.buymiaccount.ui.theme.errorRed
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white10
import com.prirelor.buymiaccount.ui.theme.white40
import com.prirelor.buymiaccount.ui.theme.white60
import com.prirelor.buymiaccount.ui.theme.white80
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Hours, minutes and seconds left, e.g. 72:00:00. */
internal fun formatCountdown(millis: Long): String {
    // Negative times show as 00:00:00. Hours are not wrapped, so 100 hours prints 100:00:00.
    val seconds = millis.coerceAtLeast(0) / 1000
    // For 3,725,000 ms: 3725 s gives 1 hour, 2 minutes and 5 seconds, printed as 01:02:05.
    return "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/** The user's orders, each with its credentials (while pressed) and its countdown. */
@Composable
internal fun MyKeysSection(isIndia: Boolean) {
    // null means still loading. A successful load also clears any earlier error.
    var orders by remember { mutableStateOf<List<Transaction>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // Keyed on reload, so each increment cancels a running load and fetches again. The old list
    // stays in orders meanwhile.
    LaunchedEffect(reload) {
        PaymentRepository.getOrders().fold({ orders = it; error = null }, { error = it.message })
    }
    val onAction: () -> Unit = { reload++ }

    Box(modifier = Modifier.fillMaxSize()) {
        val list = orders
        when {
            // The error is checked first, so a failed reload hides a list loaded before.
            error != null -> Text("❌ $error", color = errorRed, modifier = Modifier.padding(16.dp))
            list == null -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = golden)
            list.isEmpty() -> Text("No orders yet. Your keys will appear here.", color = white60, modifier = Modifier.padding(16.dp))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keyed by order id, so a card's remembered state, such as revealed credentials or
                // an open edit dialog, follows its order across reloads.
                items(list, key = { it.id }) { OrderCard(it, isIndia, onAction) }
            }
        }
    }
}

@Composable
private fun OrderCard(order: Transaction, isIndia: Boolean, onAction: () -> Unit) {
    val scope = rememberCoroutineScope()
    val credentialsVisible = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    // A missing or non-numeric timerExpiry makes the order paused.
    val expiry = order.timerExpiry?.toLongOrNull()
    val isPaused = expiry == null

    Column(
        modifier = Modifier.fillMaxWidth().background(surfaceDark, RoundedCornerShape(20.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(order.productName, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Any status other than pending shows green.
            Text(order.status.uppercase(), color = if (order.status == "pending") golden else emeraldGreen, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text("${priceText(isIndia, order.amount, order.amountUsd)} · ${order.submittedAt.orEmpty()}", color = white60, fontSize = 12.sp)

        // The credentials box is drawn only when there is a login id.
        if (order.loginId.isNotEmpty()) {
            // The visibility state goes to detectCredentialPress, and the texts below follow it.
            // Keyed on Unit, the handler is not restarted on recomposition.
            Column(
                modifier = Modifier.fillMaxWidth().background(white10, RoundedCornerShape(12.dp))
                    .pointerInput(Unit) { detectCredentialPress(credentialsVisible) }.padding(12.dp)
            ) {
                Text("👆 Hold to reveal", color = white40, fontSize = 11.sp)
                Text("Login: " + if (credentialsVisible.value) order.loginId else "••••••••", color = white80)
                Text("Password: " + if (credentialsVisible.value) order.password else "••••••••", color = white80)
            }
        }

        // The running countdown subtracts from this clock. It starts at the moment of first
        // composition.
        var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
        if (expiry != null) {
            // Keyed on expiry, so the loop restarts when a new expiry arrives. It stops when the
            // card leaves composition or the order becomes paused, because the if then removes it.
            LaunchedEffect(expiry) {
                while (true) {
                    now = System.currentTimeMillis()
                    delay(1000)
                }
            }
        }
        // Running: expiry is compared with the device clock in epoch milliseconds, so an expiry
        // 5,000 ms ahead shows 00:00:05. Paused: the stored remaining time, or zero when there is
        // none.
        val left = if (expiry != null) expiry - now else order.timerPausedRemaining ?: 0L
        Text("⏳ ${formatCountdown(left)} · ${if (isPaused) "Paused" else "Running"}", color = golden, fontWeight = FontWeight.Bold)
        Row {
            // Each timer call gets onAction, whose call bumps reload and refetches the list.
            TextButton(onClick = { scope.launch { toggleCountdownTimer(isPaused, order.id, onAction) } }) {
                Text(if (isPaused) "Start" else "Pause", color = emeraldGreen)
            }
            TextButton(onClick = { scope.launch { stopCountdownTimer(order.id, onAction) } }) { Text("Stop", color = errorRed) }
            TextButton(onClick = { scope.launch { resetCountdownTimer(order.id, onAction) } }) { Text("Reset", color = white80) }
            TextButton(onClick = { showEditDialog.value = true }) { Text("Edit", color = electricBlue) }
        }
    }

    // Drawn outside the card's Column as its own dialog.
    if (showEditDialog.value) EditTimerDialog(order.id, onAction, showEditDialog)
}

@Composable
private fun EditTimerDialog(orderId: String, onAction: () -> Unit, showEditDialog: MutableState<Boolean>) {
    val scope = rememberCoroutineScope()
    // Starts empty each time the dialog opens, because the dialog leaves composition when closed.
    var hours by remember { mutableStateOf("") }
    // Digits only, up to four, so at most 9999 hours. Save with an empty field does nothing
    // because toIntOrNull gives null. editCountdownTimer also receives showEditDialog, and Cancel
    // or a dismiss set it to false.
    AlertDialog(
        onDismissRequest = { showEditDialog.value = false },
        containerColor = surfaceDark,
        title = { Text("Edit Timer", color = golden) },
        text = {
            OutlinedTextField(
                value = hours, onValueChange = { hours = it.filter { c -> c.isDigit() }.take(4) },
                label = { Text("Hours") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), colors = fieldColors()
            )
        },
        confirmButton = {
            Button(
                onClick = { hours.toIntOrNull()?.let { h -> scope.launch { editCountdownTimer(orderId, h, onAction, showEditDialog) } } },
                colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = { showEditDialog.value = false }) { Text("Cancel", color = white60) } }
    )
}
