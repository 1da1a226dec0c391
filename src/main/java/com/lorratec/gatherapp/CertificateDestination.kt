/*
 * Shows the certificate screen for one navigation entry, reading the submission id and participant
 * code from the back-stack arguments and making back pop the stack.
 */
package com.lorratec.gatherapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorratec.gatherapp.ui.screens.certificate.CertificateScreen
import kotlin.text.toLongOrNull

@Composable
fun AnimatedContentScope.CertificateDestination(
    activity: MainActivity,
    navController: NavHostController,
    backStack: NavBackStackEntry
) {
    // A missing or non-numeric "submissionId" becomes 0L, so "abc" gives 0, and a missing "code"
    // becomes "".
    CertificateScreen(
        submissionId = backStack.arguments?.getString("submissionId")?.toLongOrNull() ?: 0L,
        participantCode = backStack.arguments?.getString("code") ?: "",
        viewModel = activity.viewModel,
        onBack = { navController.popBackStack() }
    )
}
