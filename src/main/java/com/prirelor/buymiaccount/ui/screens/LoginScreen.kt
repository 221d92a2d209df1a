/*
 * Collects email and password or starts Google sign-in, and hands the sign-in itself to action
 * objects that receive the screen's state holders. One isLoading flag covers both ways in, so both
 * buttons are disabled while either is running. errorMessage holds the single error line above the
 * fields. A non-null showVerificationPopup opens EmailVerificationDialog with its text. The screen
 * is left only through onLoginSuccess, which is passed to the actions, or through
 * onNavigateToRegister.
 */
package com.prirelor.buymiaccount.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.prirelor.buymiaccount.R
import com.prirelor.buymiaccount.ui.theme.deepNavy
import com.prirelor.buymiaccount.ui.theme.electricBlue
import com.prirelor.buymiaccount.ui.theme.errorRed
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white60
import kotlinx.coroutines.launch

/**
 * Email login, Google sign-in and password reset, in RegisterScreen's look. Navigation happens
 * only through the two callbacks.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit
) {
    val context = LocalContext.current
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Non-null while the verification dialog is open. The string is the dialog's body, and closing
    // the dialog sets it back to null.
    val showVerificationPopup = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The lambda runs when the Google sign-in activity returns, whether it succeeded or was
    // cancelled.
    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val idToken = try {
            // A failed or cancelled sign-in is reported as ApiException from getResult. A result
            // without an ID token also ends as null here.
            GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)?.idToken
        } catch (e: ApiException) {
            null
        }
        // Nothing else is launched on this path, so loading has to be cleared here or both buttons
        // would stay disabled.
        if (idToken == null) {
            isLoading.value = false
            errorMessage.value = "Google sign-in was cancelled or failed"
        } else {
            // Runs in the screen's coroutine scope, so it is cancelled if the screen leaves
            // composition.
            scope.launch { GoogleSignInAction(idToken, onLoginSuccess, errorMessage, isLoading).run() }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(deepNavy, Color.Black))), contentAlignment = Alignment.Center) {
        // Placed inside the Box before the card, yet as a dialog it still shows above everything.
        showVerificationPopup.value?.let { text ->
            EmailVerificationDialog(text) { showVerificationPopup.value = null }
        }

        // Scrolls so the fields and buttons stay reachable on short screens or with the keyboard
        // open. The card takes 90% of the width.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .verticalScroll(rememberScrollState())
                .background(surfaceDark, RoundedCornerShape(24.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text("Welcome Back", color = golden, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("Login to MiAccount Store", color = white60, fontSize = 14.sp, modifier = Modifier.padding(bottom = 24.dp))

            errorMessage.value?.let { error ->
                Text(error, color = errorRed, fontSize = 12.sp, modifier = Modifier.padding(bottom = 16.dp))
            }

            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = { Text("Email") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = fieldColors()
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = { Text("Password") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                visualTransformation = PasswordVisualTransformation(),
                colors = fieldColors()
            )
            // Called straight from the click, not in a coroutine like the other actions, and given
            // only the error state.
            TextButton(onClick = { ResetPasswordAction(errorMessage).run() }, modifier = Modifier.align(Alignment.End)) {
                Text("Forgot password?", color = white60)
            }
            Spacer(Modifier.height(12.dp))

            Button(
                onClick = {
                    if (email.value.isNotBlank() && password.value.isNotBlank()) {
                        // Loading is set before the launch so the button disables at once.
                        isLoading.value = true
                        errorMessage.value = null
                        scope.launch { LoginAction(onLoginSuccess, email, password, errorMessage, isLoading, showVerificationPopup).run() }
                    } else {
                        errorMessage.value = "Please enter email and password"
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
            ) {
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                } else {
                    Text("Login", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(12.dp))
            // Sets loading before the launcher opens Google's activity. The request asks for an ID
            // token for the web client id in resources and for the email, and the result arrives
            // in googleLauncher above.
            OutlinedButton(
                onClick = {
                    isLoading.value = true
                    errorMessage.value = null
                    val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()
                    googleLauncher.launch(GoogleSignIn.getClient(context, options).signInIntent)
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, white60)
            ) {
                Text("Continue with Google", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }

            TextButton(onClick = onNavigateToRegister, modifier = Modifier.padding(top = 12.dp)) {
                Text("Don't have an account? Register")
            }
        }
    }
}
