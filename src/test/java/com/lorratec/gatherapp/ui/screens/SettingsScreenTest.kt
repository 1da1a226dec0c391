/*
 * Drives the admin SettingsScreen through Compose UI tests under Robolectric, with a view model
 * that talks to a StubBackend started fresh for each test. setUp first seeds the server through
 * the repository with a second account and three scored submissions. It then signs the view model
 * in, lets it follow the stored auth and region, renders the screen, and waits until the
 * submission and user lists are loaded. So every test starts from three results and two users.
 * Each test works one tab through visible text and content descriptions, then checks view model
 * state, a written file or the server's reply.
 */
package com.lorratec.gatherapp.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.testing.waitUntil
import com.lorratec.gatherapp.ui.screens.settings.SettingsScreen
import com.lorratec.gatherapp.ui.theme.GatherAppTheme
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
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
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val auth = AuthPreferenceManager.getInstance(app)
    /**
     * Assigned in setUp and stopped in tearDown, so no server outlives its test.
     */
    private lateinit var backend: StubBackend
    private lateinit var vm: QuestionnaireViewModel
    /**
     * Records each (id, participant code) pair that the screen passes to its certificate callback,
     * so a test can check exactly which row was opened.
     */
    private val opened = mutableListOf<Pair<Long, String>>()

    @Before
    fun setUp() {
        backend = startBackend()
        val repository = appRepository()
        runBlocking {
            // Creates the only account besides admin, tied to REG-2. This is what brings the user
            // count to the two that the last wait in setUp expects.
            repository.signUp(SignUpRequest("abel", "pass123", "Abel T", participantCode = "REG-2"))
            // The token is put on NetworkClient directly because this seeding runs before the view
            // model exists, and the backend refuses submissions without a signed-in caller.
            NetworkClient.authToken = repository.signIn("admin", "Admin#2026").getOrThrow().token
            // Each triple gives the code, the test type and the key chosen for question 2. The
            // place is built from the code's last character, so REG-2 becomes "Kebele 02". All
            // three places match "kebele 0" apart from case, so the search alone hides none of
            // them.
            for ((code, type, key) in listOf(Triple("REG-1", "PRE", "A"), Triple("REG-2", "POST", "B"), Triple("REG-3", "POST", "A")))
                repository.submitAssessment(SubmissionInput(1, Participant(code, "Kebele 0${code.last()}"), type, answers = listOf(AnswerInput(2, 2, key))))
        }
        vm = QuestionnaireViewModel(repository)
        // Sign-in finishes asynchronously and its callback is ignored; the wait below makes sure a
        // user is set before the screen is shown.
        vm.signIn("admin", "Admin#2026", auth) { _, _ -> }
        vm.observeAuth(auth)
        vm.observeRegion(RegionPreferenceManager.getInstance(app))
        waitUntil { vm.currentUser.value != null }
        rule.setContent {
            // Every callback but the sixth does nothing; the sixth appends to opened.
            GatherAppTheme(darkTheme = true) { SettingsScreen(vm, true, {}, {}, {}, { id, code -> opened += id to code }, {}) }
        }
        // Lists load after the content is set, so without this wait a test could act on empty
        // lists.
        waitUntil { vm.submissions.value.size == 3 && vm.users.value.size == 2 }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Matches text as a substring anywhere in the tree. It returns false when nothing matches,
     * where onNodeWithText would fail the test.
     */
    private fun exists(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun resultsAreSearchedFilteredDeletedExportedAndOpened() {
        rule.onNodeWithText("Search submissions…").performTextInput("kebele 0")
        // After the search, the Post-Test filter keeps REG-2 and REG-3 (both POST) and drops REG-1
        // (PRE).
        rule.onNodeWithText("Post-Test").performClick()
        rule.waitForIdle()
        assertTrue(exists("REG-2") && exists("REG-3") && !exists("REG-1"))
        rule.onNodeWithText("Export PDF").performClick()
        val docs = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS)!!
        var text = ""
        // Polls until a file with the export prefix appears and loads. runCatching turns the parse
        // failure of a half-written file into another retry.
        waitUntil {
            val file = docs.listFiles()!!.firstOrNull { it.name.startsWith("CRVS_All_Examinee_Results_") }
            file != null && runCatching { text = Loader.loadPDF(file).use { PDFTextStripper().getText(it) } }.isSuccess
        }
        // The PDF holds only the filtered rows, so REG-1 must be missing from it too.
        assertTrue(text.contains("REG-3") && !text.contains("REG-1"))

        rule.onNodeWithContentDescription("Certificate of REG-3").performClick()
        // REG-3 was the third submission seeded, and the backend numbers submissions from 1 in
        // order, so its id is 3.
        assertEquals(listOf(3L to "REG-3"), opened)
        rule.onNodeWithContentDescription("Delete REG-2").performClick()
        rule.onNodeWithText("Delete").performClick()
        waitUntil { vm.submissions.value.none { it.participantCode == "REG-2" } }
        // The view model has already dropped REG-2; waitForIdle lets the screen recompose before
        // the nodes are checked.
        rule.waitForIdle()
        assertTrue(!exists("REG-2") && exists("REG-3"))
    }

    @Test
    fun usersAreListedGivenARoleAndDeleted() {
        rule.onNodeWithText("Users (2)").performClick()
        rule.onNodeWithContentDescription("Change role of abel").performClick()
        rule.onNodeWithText("👥 User Manager (የተጠቃሚዎች አስተዳዳሪ)").performClick()
        rule.onNodeWithText("Update Role").performClick()
        // The wait passes only once the reloaded user list carries the new role.
        waitUntil { vm.users.value.any { it.username == "abel" && it.role == "USER_MANAGER" } }
        rule.onNodeWithContentDescription("Delete abel").performClick()
        rule.onNodeWithText("Delete").performClick()
        waitUntil { vm.users.value.map { it.username } == listOf("admin") }
    }

    @Test
    fun aQuestionEditedShowsInTheReloadedSurvey() {
        rule.onNodeWithText("Questions", substring = true).performClick()
        // Questions load only after the tab is opened, so editing waits until they are present.
        waitUntil { vm.uiState.value.flatQuestions.isNotEmpty() }
        rule.onNodeWithText("Edit Q2").performClick()
        rule.onNodeWithText("Within how many days must a birth be registered?").performTextReplacement("Birth registration deadline?")
        rule.onNodeWithText("Save").performClick()
        // The new prompt must come back in the reloaded survey, not only sit in the text field.
        waitUntil { vm.uiState.value.flatQuestions.any { it.second.promptEn == "Birth registration deadline?" } }
        rule.onNodeWithText("Birth registration deadline?").assertExists()

        // Creating and deleting through the view model reach the server and reload the survey.
        var created = false
        vm.createQuestion(2, "TEXT_OPEN", "ጥያቄ", "Name two vital events", 0) { ok, _ -> created = ok }
        waitUntil { created && vm.uiState.value.flatQuestions.any { it.second.promptEn == "Name two vital events" } }
        // The id of the new question is read from the reloaded questions so that it can be deleted
        // by id.
        val id = vm.uiState.value.flatQuestions.first { it.second.promptEn == "Name two vital events" }.second.id
        vm.deleteQuestion(id) { _, _ -> }
        waitUntil { vm.uiState.value.flatQuestions.none { it.second.id == id } }
    }

    @Test
    fun aRegionIsSavedAndTheServerUrlChanged() {
        rule.onNodeWithText("Config").performClick()
        rule.onNodeWithText("Oromia").performClick()
        rule.onNodeWithText("ቅንብሮቹን ያስቀምጡ (Save Settings)").performScrollTo().performClick()
        // Saving is asynchronous; once the region name arrives, the agency name must match that
        // region.
        waitUntil { vm.uiState.value.regionConfig.regionName == "Oromia" }
        assertEquals("Oromia CRVS Regional Agency", vm.uiState.value.regionConfig.agencyName)

        // The second server starts before the first stops, so the sign-in below can only succeed
        // through the new URL.
        val other = StubBackend().start()
        // The finally block stops the second server even when an assertion fails.
        try {
            backend.stop()
            rule.onNodeWithText("Backend API URL").performScrollTo().performTextReplacement(other.url)
            rule.onNodeWithText("Update Server URL").performScrollTo().performClick()
            assertEquals(other.url, NetworkClient.baseUrl)
            // A fresh repository signs in against the new server, which has its own admin account.
            assertTrue(runBlocking { appRepository().signIn("admin", "Admin#2026") }.isSuccess)
        } finally { other.stop() }
    }
}
