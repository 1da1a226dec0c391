/*
 * Adds the sign-in screen to the navigation graph. It passes in the shared view model, the auth
 * manager and the current dark-mode value, and it sends theme toggles through the view model.
 * Success moves to "home" and the sign-up link moves to "signup".
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.screens.auth.SignInScreen

@Composable
fun AnimatedContentScope.SignInDestination(
    activity: MainActivity,
    authManager: AuthPreferenceManager,
    themeManager: ThemePreferenceManager,
    navController: NavHostController,
    isDarkMode: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") backStack: NavBackStackEntry
) {
    SignInScreen(
        questionnaireViewModel = activity.viewModel,
        authPreferenceManager = authManager,
        isDarkTheme = isDarkMode.value,
        onToggleDarkMode = { activity.viewModel.setDarkMode(themeManager, it) },
        onSignInSuccess = {
            navController.navigate("home") {
                // Removing "signin" inclusively takes it off the back stack, so back from home
                // does not return to sign-in.
                popUpTo("signin") { inclusive = true }
            }
        },
        onNavigateToSignUp = {
            navController.navigate("signup")
        }
    )
}
