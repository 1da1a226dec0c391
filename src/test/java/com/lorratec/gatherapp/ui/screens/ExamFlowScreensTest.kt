/*
 * Walks the exam screens with one QuestionnaireViewModel: participant registration, then
 * questionnaire, review and result composed under one setContent and switched by a state variable,
 * ending with the PDF export. The view model signs in as admin and loads survey 1 first; the test
 * waits for its seven questions and the user before setting the participant. Options are picked by
 * their visible texts, and the comments beside each step give the scoring that the result
 * assertions add up.
 */
package com.lorratec.gatherapp.ui.screens

import android.content.Intent
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.testing.waitUntil
import com.lorratec.gatherapp.ui.screens.participant.ParticipantScreen
import com.lorratec.gatherapp.ui.screens.questionnaire.QuestionnaireScreen
import com.lorratec.gatherapp.ui.screens.result.ResultScreen
import com.lorratec.gatherapp.ui.screens.result.saveResultPdf
import com.lorratec.gatherapp.ui.screens.review.ReviewScreen
import com.lorratec.gatherapp.ui.theme.GatherAppTheme
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class ExamFlowScreensTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var backend: StubBackend
    private lateinit var vm: QuestionnaireViewModel

    @Before
    fun setUp() {
        backend = startBackend()
        vm = QuestionnaireViewModel(appRepository())
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun aParticipantIsRegisteredOnlyWithACode() {
        var continued = false
        rule.setContent { GatherAppTheme(darkTheme = true) { ParticipantScreen(vm, onContinueToQuestions = { continued = true }) } }
        // Continuing with an empty code shows the prompt and does not call the callback.
        rule.onNodeWithText("ቀጣይኛ (Continue to Questions)").performScrollTo().performClick()
        rule.onNodeWithText("እባክዎ የተሳታፊ ኮድ ያስገቡ (Please enter participant code)").performScrollTo()
        assertEquals(false, continued)
        // The code field starts out holding its prefix, so it is found by that text and replaced.
        rule.onNodeWithText("DI-REG-").performScrollTo().performTextReplacement("DI-REG-025")
        // The Pre-Test chip sets the test type.
        rule.onNodeWithText("Pre-Test", substring = true).performScrollTo().performClick()
        rule.onNodeWithText("ቀጣይኛ (Continue to Questions)").performScrollTo().performClick()
        assertTrue(continued)
        val state = vm.uiState.value
        assertEquals("DI-REG-025", state.participant!!.participantCode)
        // No location or confidence level was chosen, so these are the values the screen starts
        // with.
        assertEquals("Kebele 01, Wereda 01, Dire Dawa, Ethiopia", state.participant!!.weredaKebele)
        assertEquals("PRE" to 4, state.testType to state.confidenceDigital)
    }

    @Test
    fun theExamIsAnsweredReviewedSubmittedAndItsPdfOpened() {
        vm.signIn("admin", "Admin#2026", AuthPreferenceManager.getInstance(app)) { _, _ -> }
        vm.observeAuth(AuthPreferenceManager.getInstance(app))
        vm.loadSurvey(1)
        // The seven questions of survey 1, flattened across sections, set the page counts used
        // below.
        waitUntil { vm.uiState.value.flatQuestions.size == 7 && vm.currentUser.value != null }
        vm.setParticipant(Participant("DI-REG-030", "Kebele 02", "Registrar"), "POST", 4, 4)
        // Compose state lets the callbacks move between screens within the one setContent.
        var screen by mutableStateOf("questionnaire")
        val jumps = mutableListOf<Int>()
        var result: SubmissionResponse? = null
        rule.setContent {
            GatherAppTheme(darkTheme = false) {
                when (screen) {
                    "questionnaire" -> QuestionnaireScreen(vm, onNavigateToReview = { screen = "review" })
                    "review" -> ReviewScreen(vm, onJumpToQuestion = { jumps += it }, onSubmitSuccess = { result = it; screen = "result" }, onBackToQuestions = {})
                    else -> ResultScreen(vm, result!!, onDone = { screen = "done" })
                }
            }
        }
        // The speaker reads the prompt of the page aloud.
        rule.onAllNodesWithContentDescription("Read aloud")[0].performClick()
        // Robolectric's TextToSpeech shadow records the last spoken text, so the first page's
        // prompt can be compared.
        assertEquals("በምዝገባ ስራ ስንት ዓመት ሰርተዋል?", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)

        // A number chip several pages away is reached, and so is the first page again.
        rule.onNodeWithText("6").performClick()
        // The counter shows the page number over 7; chip 6 jumps straight there.
        rule.onNodeWithText("ጥያቄ 6 / 7").assertExists()
        // Several nodes read 1, and the first of them is the number chip.
        rule.onAllNodesWithText("1")[0].performClick()
        rule.onNodeWithText("ጥያቄ 1 / 7").assertExists()

        // waitForIdle lets each page change settle before the next option is looked up.
        fun next() { rule.onNodeWithText("ቀጣይ").performClick(); rule.waitForIdle() }
        rule.onNodeWithText("1 to 5 years").performClick(); next()       // demographic
        rule.onNodeWithText("90 days").performClick(); next()            // right (3 points)
        rule.onNodeWithText("30 days").performClick(); next()            // right (3 points)
        next()                                                            // skipped
        rule.onNodeWithText("Share the password").performClick(); next() // wrong
        rule.onAllNodesWithText("4")[1].performClick(); next()           // rating (the first "4" is its number chip)
        rule.onNodeWithText("መልስዎን እዚህ ይጻፉ… (Write your answer…)").performTextInput("Both spouses appear before the registrar.")
        rule.onNodeWithText("ማጠቃለያ ✨").performClick()
        // Seven questions less the skipped one leave six answers.
        assertEquals(6, vm.uiState.value.answers.size)

        rule.onNodeWithText("መልስ አልተሰጠም (Skipped)").assertExists()
        rule.onNodeWithText("Q4").performClick()
        // Q4 is the skipped question; the jump reports its zero-based index, 3.
        assertEquals(listOf(3), jumps)
        rule.onNodeWithText("መልሶችን ላክና ውጤት ተመልከት (Submit & View Score)").performClick()
        waitUntil { screen == "result" }
        // The two right answers give 3 + 3 = 6 points, 60%, in the SATISFACTORY band.
        assertEquals(6f to "SATISFACTORY", result!!.totalScore to result!!.performanceBand)
        rule.onNodeWithText("የውጤት መቶኛ፦ 60%").assertExists()
        // Q5, the wrongly answered question, is listed on the result.
        rule.onNodeWithText("Q5", substring = true).assertExists()

        rule.onNodeWithText("ውጤት ሪፖርት ዳውንሎድ (Download PDF Report)").performScrollTo().assertExists()
        // What the button runs, on the main thread as in the app (the test's effect dispatcher
        // would resume it on an IO thread, where its toasts have no looper).
        val exporting = mutableStateOf(true)
        kotlinx.coroutines.runBlocking { saveResultPdf(app, result!!, mutableStateOf(vm.uiState.value), exporting) }
        // The export sets exporting back to false when it finishes.
        assertEquals(false, exporting.value)
        lateinit var viewer: Intent
        waitUntil { shadowOf(app).nextStartedActivity?.also { viewer = it } != null }
        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer.action to viewer.type)
        // The viewer gets a content URI from the app's FileProvider authority, not a file path.
        assertEquals("com.lorratec.gatherapp.fileprovider", viewer.data!!.authority)
        // The URI's last segment is the file name in the app's external Documents folder, and the
        // PDF written there must be non-empty.
        val written = File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), viewer.data!!.lastPathSegment!!)
        assertTrue(written.length() > 0)
    }
}

