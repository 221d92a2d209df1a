/*
 * Renders the account registration form: name, email, a dial code picked from a dropdown plus a
 * mobile number, a Telegram username and a password, above a panel of stock counts fetched once
 * from StoreRepository. Field values live in remembered state inside this composable. Pressing
 * Register checks the three required fields, marks the screen as loading and hands every value,
 * plus three state holders, to registerAccount in a coroutine. Through those holders that call can
 * report an error, stop the spinner or raise the verification dialog, whose dismissal clears it
 * and opens the login screen. onRegisterSuccess is never called here directly; it is only passed
 * along to registerAccount.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prirelor.buymiaccount.repository.StoreRepository
import com.prirelor.buymiaccount.ui.theme.deepNavy
import com.prirelor.buymiaccount.ui.theme.electricBlue
import com.prirelor.buymiaccount.ui.theme.emeraldGreen
import com.prirelor.buymiaccount.ui.theme.errorRed
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white10
import com.prirelor.buymiaccount.ui.theme.white60
import com.prirelor.buymiaccount.ui.theme.white80
import kotlinx.coroutines.launch

/**
 * onNavigateToLogin is reached two ways: from the text button at the bottom of the card, and after
 * the verification dialog is dismissed.
 */
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit
) {
    // Form values are plain strings kept with remember, so they survive recomposition but are lost
    // when the screen leaves the composition or the activity is recreated.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }
    // Starts at +91, which is the first entry of both countryCodes and flagMap.
    var selectedCode by remember { mutableStateOf("+91") }
    var telegram by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Both counts start at 0 and are shown as 0 until the stats load below returns.
    var inStockCount by remember { mutableStateOf(0) }
    var soldOutCount by remember { mutableStateOf(0) }
    
    // These three are held as MutableState objects rather than delegated vars so the holders
    // themselves can be passed to registerAccount, which can then write them from its coroutine.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Holds the code handed to the verification dialog; null means no dialog is shown.
    val showVerificationPopup = remember { mutableStateOf<String?>(null) }
    // Coroutines launched from this scope are cancelled when RegisterScreen leaves the
    // composition, so a registration still running at that moment is cancelled with it.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once when the screen enters the composition and is not restarted
    // by recomposition; the first value of the result becomes the in-stock count and the second
    // the sold-out count.
    LaunchedEffect(Unit) {
        val stats = StoreRepository.getStockStats()
        inStockCount = stats.first
        soldOutCount = stats.second
    }

    // Pairs of dial code and menu label, in the order the dropdown lists them; only the code half
    // is ever stored in selectedCode.
    val countryCodes = listOf(
        "+91" to "🇮🇳 +91 (India)",
        "+1" to "🇺🇸 +1 (USA)",
        "+7" to "🇷🇺 +7 (Russia)",
        "+20" to "🇪🇬 +20 (Egypt)",
        "+27" to "🇿🇦 +27 (South Africa)",
        "+30" to "🇬🇷 +30 (Greece)",
        "+31" to "🇳🇱 +31 (Netherlands)",
        "+32" to "🇧🇪 +32 (Belgium)",
        "+33" to "🇫🇷 +33 (France)",
        "+34" to "🇪🇸 +34 (Spain)",
        "+39" to "🇮🇹 +39 (Italy)",
        "+41" to "🇨🇭 +41 (Switzerland)",
        "+44" to "🇬🇧 +44 (UK)",
        "+45" to "🇩🇰 +45 (Denmark)",
        "+46" to "🇸🇪 +46 (Sweden)",
        "+47" to "🇳🇴 +47 (Norway)",
        "+48" to "🇵🇱 +48 (Poland)",
        "+49" to "🇩🇪 +49 (Germany)",
        "+52" to "🇲🇽 +52 (Mexico)",
        "+54" to "🇦🇷 +54 (Argentina)",
        "+55" to "🇧🇷 +55 (Brazil)",
        "+57" to "🇨🇴 +57 (Colombia)",
        "+60" to "🇲🇾 +60 (Malaysia)",
        "+61" to "🇦🇺 +61 (Australia)",
        "+62" to "🇮🇩 +62 (Indonesia)",
        "+63" to "🇵🇭 +63 (Philippines)",
        "+65" to "🇸🇬 +65 (Singapore)",
        "+66" to "🇹🇭 +66 (Thailand)",
        "+81" to "🇯🇵 +81 (Japan)",
        "+82" to "🇰🇷 +82 (South Korea)",
        "+84" to "🇻🇳 +84 (Vietnam)",
        "+86" to "🇨🇳 +86 (China)",
        "+90" to "🇹🇷 +90 (Turkey)",
        "+92" to "🇵🇰 +92 (Pakistan)",
        "+94" to "🇱🇰 +94 (Sri Lanka)",
        "+95" to "🇲🇲 +95 (Myanmar)",
        "+98" to "🇮🇷 +98 (Iran)",
        "+212" to "🇲🇦 +212 (Morocco)",
        "+234" to "🇳🇬 +234 (Nigeria)",
        "+351" to "🇵🇹 +351 (Portugal)",
        "+358" to "🇫🇮 +358 (Finland)",
        "+380" to "🇺🇦 +380 (Ukraine)",
        "+880" to "🇧🇩 +880 (Bangladesh)",
        "+966" to "🇸🇦 +966 (Saudi Arabia)",
        "+968" to "🇴🇲 +968 (Oman)",
        "+971" to "🇦🇪 +971 (UAE)",
        "+972" to "🇮🇱 +972 (Israel)",
        "+974" to "🇶🇦 +974 (Qatar)",
        "+977" to "🇳🇵 +977 (Nepal)"
    )
    
    // Supplies the flag on the picker button. It has to contain every code in countryCodes,
    // because the button text is built from flagMap[selectedCode].
    val flagMap = mapOf(
        "+91" to "🇮🇳","+1" to "🇺🇸","+7" to "🇷🇺","+20" to "🇪🇬","+27" to "🇿🇦",
        "+30" to "🇬🇷","+31" to "🇳🇱","+32" to "🇧🇪","+33" to "🇫🇷","+34" to "🇪🇸",
        "+39" to "🇮🇹","+41" to "🇨🇭","+44" to "🇬🇧","+45" to "🇩🇰","+46" to "🇸🇪",
        "+47" to "🇳🇴","+48" to "🇵🇱","+49" to "🇩🇪","+52" to "🇲🇽","+54" to "🇦🇷",
        "+55" to "🇧🇷","+57" to "🇨🇴","+60" to "🇲🇾","+61" to "🇦🇺","+62" to "🇮🇩",
        "+63" to "🇵🇭","+65" to "🇸🇬","+66" to "🇹🇭","+81" to "🇯🇵","+82" to "🇰🇷",
        "+84" to "🇻🇳","+86" to "🇨🇳","+90" to "🇹🇷","+92" to "🇵🇰","+94" to "🇱🇰",
        "+95" to "🇲🇲","+98" to "🇮🇷","+212" to "🇲🇦","+234" to "🇳🇬","+351" to "🇵🇹",
        "+358" to "🇫🇮","+380" to "🇺🇦","+880" to "🇧🇩","+966" to "🇸🇦","+968" to "🇴🇲",
        "+971" to "🇦🇪","+972" to "🇮🇱","+974" to "🇶🇦","+977" to "🇳🇵"
    )

    // Full-screen gradient backdrop that centres the form card.
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(deepNavy, Color.Black))), contentAlignment = Alignment.Center) {
        
        // The dialog appears whenever showVerificationPopup holds a code. On this screen it is
        // only set through registerAccount and only cleared by the dismiss callback below.
        showVerificationPopup.value?.let { userCode ->
            EmailVerificationDialog(userCode) {
                // The state is cleared before navigating, so the dialog is gone on the next
                // recomposition even if this screen stays in the composition.
                showVerificationPopup.value = null
                onNavigateToLogin()
            }
        }

        // The card takes 90% of the width and scrolls vertically, so the whole form stays
        // reachable on short screens or while the keyboard is open.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .verticalScroll(rememberScrollState())
                .background(surfaceDark, RoundedCornerShape(24.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text("Create Account", color = golden, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("Join MiAccount Store", color = white60, fontSize = 14.sp, modifier = Modifier.padding(bottom = 24.dp))

            // The stats panel has two equal-weight columns split by a 1dp divider, so each count
            // gets half the width whatever its number of digits.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(deepNavy.copy(alpha = 0.4f))
                    .border(1.dp, Color.White.copy(alpha = 0.03f), RoundedCornerShape(20.dp))
                    .padding(vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text(inStockCount.toString(), color = emeraldGreen, fontSize = 30.sp, fontWeight = FontWeight.Black)
                    Text("IN STOCK", color = white60, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                }
                Box(modifier = Modifier.width(1.dp).height(30.dp).background(white10))
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text(soldOutCount.toString(), color = Color(0xFFFF6B6B), fontSize = 30.sp, fontWeight = FontWeight.Black)
                    Text("SOLDOUT", color = white60, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                }
            }

            Spacer(Modifier.height(24.dp))

            // Shows the latest message, whether it came from local validation or from
            // registerAccount. It is cleared each time a submit starts.
            errorMessage.value?.let { error ->
                Text(error, color = errorRed, fontSize = 12.sp, modifier = Modifier.padding(bottom = 16.dp))
            }

            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Full Name") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = white80,
                    focusedBorderColor = electricBlue,
                    unfocusedBorderColor = white60
                )
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("Email") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = white80,
                    focusedBorderColor = electricBlue,
                    unfocusedBorderColor = white60
                )
            )
            Spacer(Modifier.height(12.dp))

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The menu-open flag is remembered inside this Row, so it belongs to this picker
                // only and starts closed.
                var codeExpanded by remember { mutableStateOf(false) }
                // wrapContentSize with TopStart anchors the DropdownMenu to the button's top-left
                // corner.
                Box(modifier = Modifier
                    .wrapContentSize(Alignment.TopStart)) {
                    OutlinedButton(
                        onClick = { codeExpanded = true },
                        modifier = Modifier
                            .height(56.dp)
                            .padding(end = 8.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                        border = BorderStroke(1.dp, white60)
                    ) { 
                        // Shows the flag next to the code; for example, selecting +44 gives "🇬🇧
                        // +44".
                        Text("${flagMap[selectedCode]} $selectedCode", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) 
                    }
                    DropdownMenu(
                        expanded = codeExpanded,
                        onDismissRequest = { codeExpanded = false },
                        modifier = Modifier.background(surfaceDark).border(1.dp, golden.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                    ) {
                        // Choosing an item stores only its code and closes the menu; the label is
                        // used for display only.
                        countryCodes.forEach { (code, label) ->
                            DropdownMenuItem(
                                text = { Text(label, color = Color.White, fontSize = 14.sp) },
                                onClick = { selectedCode = code; codeExpanded = false }
                            )
                        }
                    }
                }
                // An edit is dropped whole when it would leave more than 10 digits, so pasting 11
                // digits keeps the old value; otherwise non-digits are stripped, for example
                // typing "98-76" stores "9876". The number is stored without the dial code, which
                // travels separately as selectedCode.
                OutlinedTextField(
                    value = mobile,
                    // Keep digits only and accept at most 10 of them
                    onValueChange = { if (it.filter { c -> c.isDigit() }.length <= 10) mobile = it.filter { c -> c.isDigit() } },
                    label = { Text("Mobile Number") },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = white80,
                        focusedBorderColor = electricBlue,
                        unfocusedBorderColor = white60
                    )
                )
            }
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = telegram,
                onValueChange = { telegram = it },
                label = { Text("Telegram Username") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = white80,
                    focusedBorderColor = electricBlue,
                    unfocusedBorderColor = white60
                )
            )
            Spacer(Modifier.height(12.dp))
            // PasswordVisualTransformation only masks what is drawn; password itself holds the
            // plain text that is sent to registerAccount.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                visualTransformation = PasswordVisualTransformation(),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = white80,
                    focusedBorderColor = electricBlue,
                    unfocusedBorderColor = white60
                )
            )
            Spacer(Modifier.height(24.dp))

            // Only name, email and password are required; mobile and telegram may be left empty.
            // isNotBlank treats a value of only spaces as missing.
            Button(
                onClick = {
                    if (name.isNotBlank() && email.isNotBlank() && password.isNotBlank()) {
                        // Loading is set before the coroutine starts, which disables the button at
                        // once and keeps a second tap from launching a second registration.
                        // Nothing on this screen sets it back to false; that is left to
                        // registerAccount through the holder it receives.
                        isLoading.value = true
                        errorMessage.value = null
                        scope.launch {
                            registerAccount(onRegisterSuccess, name, email, selectedCode, mobile, telegram, password, showVerificationPopup, errorMessage, isLoading)
                        }
                    } else {
                        // A failed check only sets the message: loading stays false and no
                        // coroutine is launched.
                        errorMessage.value = "Please fill all required fields"
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
            ) {
                // While loading, a spinner replaces the label inside the same 56dp-high button.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                } else {
                    Text("Register", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Goes to login directly, leaving the form state untouched and not waiting for any
            // registration in progress.
            TextButton(onClick = onNavigateToLogin, modifier = Modifier.padding(top = 12.dp)) {
                Text("Already have an account? Login")
            }
        }
    }
}
