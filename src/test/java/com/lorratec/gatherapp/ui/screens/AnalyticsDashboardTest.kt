/*
 * Checks AnalyticsDashboardScreen against figures from a StubBackend holding one PRE and one POST
 * submission for REG-1, made with the admin token in setUp before the view model exists. The view
 * model loads analytics itself; the tests wait on its analytics state, then look for text on the
 * composed screen, pressing Refresh to reload after the data or the server changes. With the
 * server failing, the view model's local summary replaces the server's and has no section
 * breakdown.
 */
package com.lorratec.gatherapp.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.data.repository.SurveyRepository
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.testing.waitUntil
import com.lorratec.gatherapp.ui.screens.analytics.AnalyticsDashboardScreen
import com.lorratec.gatherapp.ui.theme.GatherAppTheme
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class AnalyticsDashboardTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var backend: StubBackend
    private lateinit var repository: SurveyRepository
    private lateinit var vm: QuestionnaireViewModel

    @Before
    fun setUp() {
        backend = startBackend()
        repository = appRepository()
        runBlocking {
            NetworkClient.authToken = repository.signIn("admin", "Admin#2026").getOrThrow().token
            submit("PRE", "A")
            // PRE answers question 2 wrongly with A, POST rightly with B, so only the POST scores.
            submit("POST", "B")
        }
        vm = QuestionnaireViewModel(repository)
        rule.setContent { GatherAppTheme(darkTheme = true) { AnalyticsDashboardScreen(vm, true) {} } }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Each submission holds the single answer to question 2; the second AnswerInput argument
     * repeats the id.
     */
    private suspend fun submit(type: String, key: String) = repository.submitAssessment(
        SubmissionInput(1, Participant("REG-1", "Kebele 05", "Supervisor"), type, answers = listOf(AnswerInput(2, 2, key))))

    private fun shows(text: String): Boolean {
        // The dashboard scrolls, so a match is first scrolled into view; runCatching lets the
        // check go on when nothing scrolls or matches, and the node count below decides.
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true)) }
        return rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theDashboardShowsTheServersFiguresAndRefreshes() {
        waitUntil { vm.analytics.value?.totalSubmissions == 2 }
        assertTrue(shows("Kebele 05"))
        assertTrue(shows("1 participants"))
        assertTrue(shows("Supervisor"))
        // Section LAW: question 2 (3 of its 8 points) wrong before, right after.
        assertTrue(shows("Pre 0.0% → Post 37.5% (+37.5%)"))

        // A third submission reaches the screen only after Refresh, which the wait for a count of
        // 3 confirms.
        runBlocking { submit("POST", "A") }
        rule.onNodeWithContentDescription("Refresh").performClick()
        waitUntil { vm.analytics.value?.totalSubmissions == 3 }
        assertTrue(shows("3 submissions"))
    }

    @Test
    fun withTheServerFailingTheLocalSummaryIsShown() {
        waitUntil { vm.analytics.value?.totalSubmissions == 2 && vm.submissions.value.size == 2 }
        backend.failing = true
        rule.onNodeWithContentDescription("Refresh").performClick()
        // An empty section breakdown marks the local summary; its counts still hold 1 PRE and 1
        // POST.
        waitUntil { vm.analytics.value?.sectionBreakdown?.isEmpty() == true }
        val local = vm.analytics.value!!
        assertEquals(1 to 1, local.preTestCount to local.postTestCount)
        assertTrue(shows("Supervisor"))
        // The section figure comes only from the server, so it must be gone.
        assertTrue(!shows("Post 37.5% (+37.5%)"))
    }
}
