/*
 * Checks QuestionnaireViewModel end to end against a StubBackend started for each test. It covers
 * signing in and out, answering and submitting the survey, following language and region
 * preferences, and falling back to locally computed analytics when the server fails. The view
 * model reports through callbacks and state flows on its own coroutines, so each step is followed
 * by a waitUntil on the value it should change. The last test calls computeLocalAnalytics directly
 * on hand-built records to pin its rules with worked numbers.
 */
package com.lorratec.gatherapp.ui.viewmodel

import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.testing.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class QuestionnaireViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val auth = AuthPreferenceManager.getInstance(context)
    private lateinit var backend: StubBackend
    private lateinit var vm: QuestionnaireViewModel

    @Before
    fun setUp() {
        backend = startBackend()
        vm = QuestionnaireViewModel(appRepository())
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Turns the asynchronous sign-in callback into a returned (success, message) pair by polling
     * until the callback has run. The default password is admin's.
     */
    private fun signIn(password: String = "Admin#2026"): Pair<Boolean, String?> {
        var result: Pair<Boolean, String?>? = null
        vm.signIn("admin", password, auth) { ok, msg -> result = ok to msg }
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun signInSetsUserAndTokenAndSignOutClearsThem() {
        // A wrong password gives false and leaves no current user.
        assertEquals(false, signIn("nope").first)
        assertNull(vm.currentUser.value)
        assertEquals(true to null, signIn())
        assertEquals("ADMIN", vm.currentUser.value!!.role)
        vm.observeAuth(auth)
        val stored = runBlocking { auth.tokenFlow.first() }
        // Once auth is observed, the token stored by sign-in reaches NetworkClient. The non-null
        // check keeps the wait from passing while both are still unset.
        waitUntil { NetworkClient.authToken == stored && stored != null }

        var done = false
        vm.signOut(auth) { done = true }
        waitUntil { done }
        assertNull(vm.currentUser.value)
        // Sign-out clears the user both in the view model and in the stored preferences.
        assertNull(runBlocking { auth.currentUserFlow.first() })
    }

    @Test
    fun answersReachTheSubmissionThatTheServerScores() {
        signIn()
        vm.observeAuth(auth)
        vm.observeLanguage(LanguagePreferenceManager.getInstance(context))
        // Waiting for all seven questions shows that the survey has arrived before any answer is
        // set.
        waitUntil { vm.uiState.value.flatQuestions.size == 7 }
        vm.setParticipant(Participant("REG-5", "Kebele 01", "Registrar"), "PRE", 3, 4)
        vm.selectOption(2, 2, "B")
        vm.selectOption(3, 3, "C")
        vm.setRating(6, 6, 4)
        vm.setTextAnswer(7, 7, "Both spouses sign before the registrar.")
        var response: SubmissionResponse? = null
        vm.submitAssessment { response = it }
        waitUntil { response != null }
        // The backend scores only SINGLE_CHOICE answers whose key equals the correct option, so
        // the rating and the text answer add nothing. NEEDS_INTENSIVE_SUPPORT means the percentage
        // came out under 40.
        assertEquals(3f, response!!.totalScore)
        assertEquals("NEEDS_INTENSIVE_SUPPORT", response!!.performanceBand)
        // The view model keeps the server's response in its state as well as passing it to the
        // callback.
        assertEquals(response, vm.uiState.value.submissionResult)
        @Suppress("UNCHECKED_CAST")
        val given = backend.submissions.single()["answers_given"] as List<Map<String, Any?>>
        assertEquals(4L, given.first { it["question_id"] == 6L }["rating_value"])
        assertEquals("Both spouses sign before the registrar.", given.first { it["question_id"] == 7L }["answer_text"])

        vm.resetAssessment()
        assertEquals(emptyMap<Long, Any>(), vm.uiState.value.answers)
    }

    @Test
    fun languageAndRegionFollowTheirManagers() {
        val language = LanguagePreferenceManager.getInstance(context)
        val region = RegionPreferenceManager.getInstance(context)
        runBlocking { language.setAmharic(true) }
        vm.observeLanguage(language)
        vm.observeRegion(region)
        // There is no sign-in here: the survey is fetched without a token. The first section title
        // is in Amharic because the language was set before observing began.
        waitUntil { vm.uiState.value.flatQuestions.firstOrNull()?.first == "የግል መረጃ" }
        // PRESETS[3] is expected to carry the region name Amhara.
        runBlocking { setLanguage(language, false); setRegion(region, RegionPreferenceManager.PRESETS[3]) }
        waitUntil { !vm.uiState.value.isAmharic && vm.uiState.value.flatQuestions.first().first == "Background" }
        waitUntil { vm.uiState.value.regionConfig.regionName == "Amhara" }
    }

    @Test
    fun analyticsFallBackToTheLocalSummaryWhenTheServerFails() {
        signIn()
        vm.observeAuth(auth)
        val repository = appRepository()
        runBlocking {
            // The token is read from the stored preferences so that this separate repository can
            // submit as admin.
            NetworkClient.authToken = auth.tokenFlow.first()
            repository.submitAssessment(com.lorratec.gatherapp.data.model.SubmissionInput(1, Participant("REG-1", null, null), "POST",
                answers = listOf(com.lorratec.gatherapp.data.model.AnswerInput(2, 2, "B"), com.lorratec.gatherapp.data.model.AnswerInput(3, 3, "A"))))
        }
        vm.loadSubmissions()
        waitUntil { vm.submissions.value.size == 1 }
        // From here every call gets 503, so loadAnalytics can only build a summary from the
        // submission already loaded.
        backend.failing = true
        vm.loadAnalytics()
        // The backend's own analytics names a missing place "Unspecified". Seeing "General /
        // Unassigned" for this null-place submission therefore shows that the local summary was
        // used.
        waitUntil { vm.analytics.value?.facilityBreakdown?.firstOrNull()?.facility == "General / Unassigned" }
        val summary = vm.analytics.value!!
        assertEquals(1, summary.postTestCount)
        assertEquals(60f, summary.avgPostScore)
        // New submissions are PENDING on the backend, and this one scored 60, so it counts as
        // waiting for approval.
        assertEquals(1, summary.certificationPipeline!!.pendingApproval)
    }

    @Test
    fun localAnalyticsRules() {
        // Builds a record with percentage pct and a score of pct / 5 out of 20; for example, 30
        // becomes 6 of 20.
        fun item(id: Long, type: String, pct: Float, place: String?, status: String? = null) =
            SubmissionRecordItem(id, 1, "P$id", place, null, null, null, type, pct / 5, 20f, pct, "", "2026", approvalStatus = status)
        val summary = vm.computeLocalAnalytics(listOf(
            item(1, "PRE", 30f, "Kebele 01"), item(2, "PRE", 65f, " "), item(3, "PRE", 70f, "Kebele 01"),
            item(4, "POST", 85f, "Kebele 01", "APPROVED"), item(5, "POST", 45f, null)))
        assertEquals(66, summary.passRatePre)  // 2 of 3, truncated
        // The POST records score 85 and 45, so one of two passes, giving 50.
        assertEquals(50, summary.passRatePost)
        // POST averages (85 + 45) / 2 = 65 and PRE averages (30 + 65 + 70) / 3 = 55, so the delta
        // is 10.
        assertEquals(65f - 55f, summary.avgImprovementDelta, 0.01f)
        // Bands and the pipeline count the POST group once there is one.
        assertEquals(listOf(1, 0, 1, 0), summary.performanceBands.let { listOf(it.strong, it.satisfactory, it.needsReinforcement, it.needsIntensiveSupport) })
        // Of the POST records, 85 is eligible and approved, so none is pending, and 45 needs
        // reinforcement.
        assertEquals(listOf(1, 1, 0, 1), summary.certificationPipeline!!.let { listOf(it.totalEligible, it.totalApproved, it.pendingApproval, it.needsReinforcement) })
        // Records 1, 3 and 4 share "Kebele 01". The blank place of record 2 and the null place of
        // record 5 both fall under "General / Unassigned".
        assertEquals(listOf("Kebele 01" to 3, "General / Unassigned" to 2), summary.facilityBreakdown.map { it.facility to it.totalSubmissions })
        // Without a POST group there is no improvement to report.
        assertEquals(0f, vm.computeLocalAnalytics(listOf(item(1, "PRE", 30f, null))).avgImprovementDelta)
    }
}
