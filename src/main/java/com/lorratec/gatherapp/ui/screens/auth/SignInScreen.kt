/*
 * Sign-in form: the username, password, error and loading flag are held in local Compose state. On
 * submit, blank input is rejected locally; otherwise the values and the auth preference manager go
 * to the view model's signIn. Its callback either calls onSignInSuccess or shows the returned
 * message. While a request runs, the button is disabled and shows a spinner, and editing either
 * field clears any error shown.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.R
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.ui.theme.accentDanger
import com.lorratec.gatherapp.ui.theme.bgPrimary
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

@Composable
fun SignInScreen(
    questionnaireViewModel: QuestionnaireViewModel,
    authPreferenceManager: AuthPreferenceManager,
    isDarkTheme: Boolean,
    onToggleDarkMode: (Boolean) -> Unit,
    onSignInSuccess: () -> Unit,
    onNavigateToSignUp: () -> Unit,
) {
    // These values are kept with remember, not rememberSaveable, so the typed text and any error
    // are lost when the activity is recreated.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().background(bgPrimary).statusBarsPadding()
            .verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ThemeToggleButton is built from the toggle callback and the current flag, then invoked
        // with this Row's scope, which places it at the right end.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { ThemeToggleButton(onToggleDarkMode, isDarkTheme)(this) }
        Image(painterResource(R.drawable.app_logo), contentDescription = "Logo", modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(16.dp))
        Text("እንኳን ደህና መጡ (Sign In)", color = textWhite, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text("CRVS Assessment & Certification", color = textMuted, fontSize = 13.sp)
        Spacer(Modifier.height(24.dp))
        // Clearing the error on each edit hides a stale message as soon as the user starts
        // correcting the input.
        OutlinedTextField(
            value = username, onValueChange = { username = it; error = null },
            label = { Text("የተጠቃሚ ስም / Username") }, singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password, onValueChange = { password = it; error = null },
            label = { Text("የይለፍ ቃል / Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        // The error line and its spacer exist only while error is non-null, so the layout grows
        // when a message appears.
        error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = accentDanger, fontSize = 13.sp)
        }
        Spacer(Modifier.height(20.dp))
        Button(
            onClick = {
                if (username.isBlank() || password.isEmpty()) {
                    // The username must contain some non-space character, but the password is only
                    // checked for emptiness, so a password of spaces passes. For example, a
                    // username of "   " hits this branch.
                    error = "Enter your username and password"
                    // Returning here skips the request and leaves isLoading false, so the button
                    // stays enabled.
                    return@Button
                }
                isLoading = true
                questionnaireViewModel.signIn(username, password, authPreferenceManager) { ok, message ->
                    isLoading = false
                    // isLoading is reset before the branch, so the button is enabled again after
                    // either outcome.
                    if (ok) onSignInSuccess() else error = message
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo)
        ) {
            // The spinner takes the label's place inside the button, so its height does not change
            // while loading.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("ግባ / Sign In", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        // Navigates without reading or clearing the typed fields.
        TextButton(onClick = onNavigateToSignUp) {
            Text("መለያ የለዎትም? ይመዝገቡ / Create an account", color = primaryIndigo)
        }
    }
}
