/*
 * Follows a certificate through approval: setUp signs up examinee hana (REG-7), uploads her POST
 * submission with her token and keeps its id, then each test signs in a manager or the examinee
 * through the view model and composes CertificateScreen or HomeScreen. Approval and rejection are
 * checked on the backend's stored record, and the PDF download by the viewer intent the
 * application starts. AnyThreadToast lets the screen's toasts be made on the thread that answered.
 */
package com.lorratec.gatherapp.ui.screens

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.testing.AnyThreadToast
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.testing.waitUntil
import com.lorratec.gatherapp.ui.screens.certificate.CertificateScreen
import com.lorratec.gatherapp.ui.screens.home.HomeScreen
import com.lorratec.gatherapp.ui.theme.GatherAppTheme
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnyThreadToast::class])
class CertificateScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val auth = AuthPreferenceManager.getInstance(app)
    private lateinit var backend: StubBackend
    private lateinit var vm: QuestionnaireViewModel
    private var submissionId = 0L

    @Before
    fun setUp() {
        backend = startBackend()
        val repository = appRepository()
        runBlocking {
            repository.signUp(SignUpRequest("hana", "pass123", "Hana Girma", participantCode = "REG-7"))
            // The upload uses the token from this sign-in, not from the sign-up result.
            NetworkClient.authToken = repository.signIn("hana", "pass123").getOrThrow().token
            // Questions 2, 3 and 4 get the keys SurveyRepositoryTest marks right.
            submissionId = repository.submitAssessment(SubmissionInput(1, Participant("REG-7", "Kebele 02", "Registrar"), "POST",
                answers = listOf(AnswerInput(2, 2, "B"), AnswerInput(3, 3, "A"), AnswerInput(4, 4, "A")))).getOrThrow().id
        }
        vm = QuestionnaireViewModel(repository)
        vm.observeAuth(auth)
    }

    @After
    fun tearDown() = backend.stop()

    private fun signIn(user: String, password: String) {
        vm.signIn(user, password, auth) { _, _ -> }
        // Waiting until the client's token equals the stored one makes later requests go out as
        // the new user rather than as hana from setUp.
        waitUntil { vm.currentUser.value?.username == user && NetworkClient.authToken == runBlocking { auth.tokenFlow.first() } }
    }

    /**
     * onHome is Compose state, so the one setContent the rule allows per test can switch from the
     * certificate to the home screen.
     */
    private var onHome by androidx.compose.runtime.mutableStateOf(false)
    /**
     * Records each (submission id, participant code) the home screen asks to open.
     */
    private val opened = mutableListOf<Pair<Long, String>>()

    private fun certificate(onBack: () -> Unit = {}) = rule.setContent {
        GatherAppTheme(darkTheme = false) {
            if (onHome) HomeScreen(vm, isDarkMode = false, onToggleTheme = {}, onStartAssessment = {}, onStartExamDirectly = {},
                onNavigateToSettings = {}, onNavigateToCertificate = { id, code -> opened += id to code }, onSignOut = {})
            else CertificateScreen(submissionId, "REG-7", vm, onBack)
        }
    }

    private fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aManagerApprovesAndTheCertificateIsDownloaded() {
        signIn("admin", "Admin#2026")
        certificate()
        rule.waitUntil(15_000) { shows("Awaiting Manager Approval") }
        rule.onNodeWithText("Generate Certificate").performClick()
        rule.onNodeWithText("Yes, Approve").performClick()
        // The number is built from the current year and the id padded to five digits; with id 7 it
        // ends in 00007.
        val number = "CRVS-CERT-${java.time.LocalDate.now().year}-%05d".format(submissionId)
        rule.waitUntil(15_000) { shows(number) }
        // The record number must show the id as a whole number, not with a trailing .0.
        assertEquals(true to false, shows("CRVS-REC-$submissionId") to shows("CRVS-REC-$submissionId.0"))
        // Approval is confirmed on the server's stored record, the only submission there.
        assertEquals("APPROVED", backend.submissions.single()["approval_status"])

        rule.onNodeWithText("Download Certificate PDF", substring = true).performScrollTo().performClick()
        lateinit var viewer: Intent
        // The PDF is written and opened asynchronously, so the test waits for the started
        // activity.
        waitUntil { shadowOf(app).nextStartedActivity?.also { viewer = it } != null }
        assertEquals("application/pdf", viewer.type)
        assertEquals(true, viewer.data!!.lastPathSegment!!.startsWith("Certificate_CRVS-CERT-"))
    }

    @Test
    fun aManagerRejectsAndGoesBack() {
        signIn("admin", "Admin#2026")
        var back = false
        certificate { back = true }
        rule.waitUntil(15_000) { shows("Awaiting Manager Approval") }
        rule.onNodeWithText("View Audit Trail").performClick()
        // Confirming the rejection is expected to call onBack, which the wait below checks.
        rule.onNodeWithText("Yes, Reject").performClick()
        waitUntil { back }
        assertEquals("REJECTED", backend.submissions.single()["approval_status"])
    }

    @Test
    fun anExamineeIsNotOfferedApprovalAndFindsTheCertificateOnHome() {
        signIn("hana", "pass123")
        certificate()
        rule.waitUntil(15_000) { shows("Awaiting Manager Approval") }
        // An examinee sees the awaiting status but neither manager button.
        assertEquals(false, shows("Generate Certificate") || shows("View Audit Trail"))

        runBlocking {
            NetworkClient.authToken = appRepository().signIn("admin", "Admin#2026").getOrThrow().token
            // Approval goes straight through the API with the admin token, since the examinee's
            // screen offers no such button.
            vm.apiService.approveSubmission(submissionId, mapOf("approved_by" to "Director"))
        }
        // Switching to home composes HomeScreen, which then shows the approved certificate card.
        onHome = true
        rule.waitUntil(15_000) { shows("Certificate of Competency") }
        rule.onNodeWithText("ሰርተፊኬቱን ይመልከቱ / View Certificate").performScrollTo().performClick()
        // Opening the certificate hands back the setUp submission's id and code exactly once.
        assertEquals(listOf(submissionId to "REG-7"), opened)
    }
}
