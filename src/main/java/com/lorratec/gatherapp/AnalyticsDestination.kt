/*
 * Shows the analytics dashboard for the "analytics" route, passing it the activity's shared view
 * model and the current dark-mode flag, and pops the back stack when the screen asks to go back.
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorratec.gatherapp.ui.screens.analytics.AnalyticsDashboardScreen

internal class AnalyticsDestination(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val isDarkMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // isDarkMode.value is read during composition, so a theme change recomposes this screen
        // with the new value.
        AnalyticsDashboardScreen(
            viewModel = activity.viewModel,
            isDarkMode = isDarkMode.value,
            onBack = { navController.popBackStack() }
        )
    }
}
