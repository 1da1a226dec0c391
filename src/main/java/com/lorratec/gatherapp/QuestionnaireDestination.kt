/*
 * Shows the questionnaire screen with the shared view model and pushes "review" when the screen
 * asks.
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorratec.gatherapp.ui.screens.questionnaire.QuestionnaireScreen

internal class QuestionnaireDestination(
    private val activity: MainActivity,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Nothing is popped before the push, so this route stays under "review" on the back stack.
        QuestionnaireScreen(
            viewModel = activity.viewModel,
            onNavigateToReview = { navController.navigate("review") }
        )
    }
}
