/*
 * Shows the participant screen with the shared view model and pushes "questionnaire" when the
 * screen reports it can continue.
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorratec.gatherapp.ui.screens.participant.ParticipantScreen

/** "participant" route. */
internal class ParticipantDestination(
    private val activity: MainActivity,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The push leaves this route on the stack, so Back from the questionnaire returns here.
        ParticipantScreen(
            viewModel = activity.viewModel,
            onContinueToQuestions = { navController.navigate("questionnaire") }
        )
    }
}
