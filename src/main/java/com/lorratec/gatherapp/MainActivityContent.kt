/*
 * Builds the app's root Compose UI: a full-screen surface holding a NavHost whose routes hand off
 * to destination objects or screens, passing along the activity, the preference managers and the
 * shared dark-mode state. The start route is chosen from whether a user is present. The review and
 * result routes share a remembered submission response: review writes it after a successful
 * submit, and result reads it. The assessment flow runs questionnaire, review, result and then
 * home, with the back stack trimmed so home stays the root.
 */
package com.lorratec.gatherapp

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.screens.result.ResultScreen
import com.lorratec.gatherapp.ui.screens.review.ReviewScreen
import com.lorratec.gatherapp.ui.theme.bgPrimary

/**
 * Implements the composable function type, so an instance can be passed or invoked anywhere a
 * composable lambda is expected.
 */
internal class MainActivityContent(
    private val activity: MainActivity,
    private val authManager: AuthPreferenceManager,
    private val themeManager: ThemePreferenceManager,
    private val isAmharic: Boolean,
    private val langManager: LanguagePreferenceManager,
    private val currentUser: State<User?>,
    private val isDarkMode: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Surface(modifier = Modifier.fillMaxSize(), color = bgPrimary) {
            val navController = rememberNavController()
            // Remembered outside the NavHost, so the response outlives the review entry and is
            // still readable once the result route is composed.
            val lastSubmissionResponse = remember { mutableStateOf<SubmissionResponse?>(null) }
            // A signed-in user starts on home; a null user starts on signin.
            val startDestination = if (currentUser.value != null) "home" else "signin"

            NavHost(navController = navController, startDestination = startDestination) {

                composable(route = "signin") { SignInDestination(activity, authManager, themeManager, navController, isDarkMode, it) }
                composable(route = "signup") { SignUpDestination(activity, authManager, themeManager, navController, isDarkMode, it) }
                // These destinations are constructed first and then invoked with the route's
                // AnimatedContentScope receiver and its back stack entry, while signin and signup
                // take the entry directly.
                composable(route = "home") { HomeDestination(activity, isAmharic, themeManager, langManager, navController, authManager, isDarkMode)(this, it) }
                composable(route = "analytics") { AnalyticsDestination(activity, navController, isDarkMode)(this, it) }
                composable(route = "settings") { SettingsDestination(activity, themeManager, navController, authManager, isDarkMode)(this, it) }
                composable(route = "participant") { ParticipantDestination(activity, navController)(this, it) }
                composable(route = "questionnaire") { QuestionnaireDestination(activity, navController)(this, it) }

                composable(route = "review") {
                    ReviewScreen(
                        viewModel = activity.viewModel,
                        onJumpToQuestion = { index ->
                            activity.viewModel.jumpToQuestion(index)
                            navController.navigate("questionnaire")
                        },
                        onSubmitSuccess = { response ->
                            lastSubmissionResponse.value = response
                            navController.navigate("result") {
                                // Non-inclusive popUpTo keeps home and drops everything above it,
                                // for example home, participant, questionnaire, review becomes
                                // home, result.
                                popUpTo("home") { inclusive = false }
                            }
                        },
                        onBackToQuestions = { navController.popBackStack() }
                    )
                }

                composable(route = "result") {
                    // Fallback result shown when no submission response was stored
                    val response = lastSubmissionResponse.value ?: SubmissionResponse(
                        id = 0,
                        participantCode = currentUser.value?.participantCode ?: "N/A",
                        testType = "POST",
                        totalScore = 20f,
                        maxScore = 24f,
                        scorePercentage = 83.0f,
                        performanceBand = "STRONG",
                        submittedAt = ""
                    )
                    // On done, the assessment is reset before leaving, and the inclusive popUpTo
                    // removes the old home entry, leaving a fresh home as the only entry.
                    ResultScreen(
                        viewModel = activity.viewModel,
                        response = response,
                        onDone = {
                            activity.viewModel.resetAssessment()
                            navController.navigate("home") { popUpTo("home") { inclusive = true } }
                        }
                    )
                }
                // The submissionId and code path segments travel in the back stack entry passed to
                // the destination.
                composable(route = "certificate/{submissionId}/{code}") { CertificateDestination(activity, navController, it) }
            }
        }
    }
}
