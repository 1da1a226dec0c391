package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.screens.settings.SettingsScreen

internal class SettingsDestination(
    private val activity: MainActivity,
    private val themeManager: ThemePreferenceManager,
    private val navController: NavHostController,
    private val authManager: AuthPreferenceManager,
    private val isDarkMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading isDarkMode.value here makes the toggle's result show without rebuilding this
        // object. The certificate route must keep the same "certificate/{submissionId}/{code}"
        // shape that home uses.
        SettingsScreen(
            viewModel = activity.viewModel,
            isDarkMode = isDarkMode.value,
            onDarkModeToggle = { activity.viewModel.setDarkMode(themeManager, it) },
            onBack = { navController.popBackStack() },
            onOpenAnalytics = { navController.navigate("analytics") },
            onOpenCertificate = { submissionId, code ->
                navController.navigate("certificate/$submissionId/$code")
            },
            onSignOut = {
                // After signing out, go to sign-in and clear the whole back stack
                activity.viewModel.signOut(authManager) {
                    // Navigation waits for signOut to call back.
                    navController.navigate("signin") {
                        // Route 0 inclusive clears every entry, start destination included, so no
                        // signed-in screen stays reachable by back.
                        popUpTo(0) {
                            inclusive = true
                        }
                    }
                }
            }
        )
    }
}
