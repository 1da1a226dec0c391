/*
 * Adds the sign-up screen to the navigation graph with the same view model, auth manager and theme
 * wiring as sign-in. Success moves to "home" and back pops the stack.
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.screens.auth.SignUpScreen

@Composable
fun AnimatedContentScope.SignUpDestination(
    activity: MainActivity,
    authManager: AuthPreferenceManager,
    themeManager: ThemePreferenceManager,
    navController: NavHostController,
    isDarkMode: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") backStack: NavBackStackEntry
) {
    SignUpScreen(
        questionnaireViewModel = activity.viewModel,
        authPreferenceManager = authManager,
        isDarkTheme = isDarkMode.value,
        onToggleDarkMode = { activity.viewModel.setDarkMode(themeManager, it) },
        onSignUpSuccess = {
            navController.navigate("home") {
                // Sign-up is pushed on top of "signin", so popping up to "signin" inclusively
                // removes both auth screens and back from home skips them.
                popUpTo("signin") { inclusive = true }
            }
        },
        onNavigateBack = {
            navController.popBackStack()
        }
    )
}
