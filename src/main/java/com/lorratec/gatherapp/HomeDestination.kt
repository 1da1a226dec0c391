/*
 * Builds the content of the home route by wiring each HomeScreen callback to a view-model action
 * or a navigation call. The theme and language toggles pass the new value and the matching
 * preference manager to the view model. Starting an assessment first goes to "participant", while
 * starting an exam directly skips that route and goes straight to "questionnaire". isAmharic is
 * fixed when this object is built, but isDarkMode is read on each composition.
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.screens.home.HomeScreen

/** Content of the "home" route. */
internal class HomeDestination(
    private val activity: MainActivity,
    private val isAmharic: Boolean,
    private val themeManager: ThemePreferenceManager,
    private val langManager: LanguagePreferenceManager,
    private val navController: NavHostController,
    private val authManager: AuthPreferenceManager,
    private val isDarkMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // onStartExamDirectly starts the exam on the same activity.viewModel that the
        // questionnaire route reads, before navigating there.
        HomeScreen(
            viewModel = activity.viewModel,
            isDarkMode = isDarkMode.value,
            isAmharic = isAmharic,
            onToggleTheme = { activity.viewModel.setDarkMode(themeManager, it) },
            onToggleLanguage = { activity.viewModel.setLanguage(langManager, it) },
            onStartAssessment = { navController.navigate("participant") },
            onStartExamDirectly = { mode -> activity.viewModel.startExamWithCurrentUser(mode); navController.navigate("questionnaire") },
            onNavigateToSettings = { navController.navigate("settings") },
            onOpenResults = { navController.navigate("analytics") },
            onNavigateToCertificate = { submissionId, code ->
                navController.navigate("certificate/$submissionId/$code")
            },
            onSignOut = {
                // After signing out, go to sign-in and clear the whole back stack
                activity.viewModel.signOut(authManager) {
                    // This runs only when signOut calls its completion lambda, so navigation waits
                    // for the view model to finish signing out.
                    navController.navigate("signin") {
                        popUpTo(0) {
                            // inclusive also pops the popUpTo target itself, so Back from "signin"
                            // has no earlier entry to return to.
                            inclusive = true
                        }
                    }
                }
            }
        )
    }
}
