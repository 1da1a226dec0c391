/*
 * Exercises SurveyRepository against a StubBackend server and a Robolectric Room database: sign-in
 * and sign-up, survey caching, scoring and offline queuing of submissions, user management,
 * analytics and question edits. NetworkClient's base URL and auth token are process-wide, so setUp
 * resets them and empties the tables before building the repository, and every test starts clean.
 * Tests that need privileges call signInAdmin first, which stores the admin token on NetworkClient
 * so each later request in that test carries it. Setting backend.failing makes the server refuse
 * requests, which is how the offline paths are reached.
 */
package com.lorratec.gatherapp.data.repository

import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.local.AppDatabase
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.remote.NetworkClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class SurveyRepositoryTest {
    private lateinit var backend: StubBackend
    private lateinit var database: AppDatabase
    private lateinit var repository: SurveyRepository

    @Before
    fun setUp() {
        // The backend has to be running before its url is read, and the base URL has to be set
        // before any repository call.
        backend = StubBackend().start()
        NetworkClient.updateBaseUrl(backend.url)
        // The token is held on the NetworkClient object, so without this reset a token kept from
        // an earlier test would let unauthenticated calls through.
        NetworkClient.authToken = null
        database = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
        // Room rejects clearAllTables on the main thread, hence the IO dispatcher; the database
        // instance is shared, so rows from earlier tests would otherwise remain in the cache and
        // history.
        runBlocking(kotlinx.coroutines.Dispatchers.IO) { database.clearAllTables() }
        repository = SurveyRepository(database)
    }

    @After
    fun tearDown() = backend.stop()

    private fun signInAdmin() = runBlocking {
        // getOrThrow fails the test at once if the admin sign-in fails, instead of leaving later
        // calls unauthenticated.
        NetworkClient.authToken = repository.signIn("admin", "Admin#2026").getOrThrow().token
    }

    /**
     * Builds a submission to survey 1 for one fixed participant location and role; each (question
     * id, option key) pair becomes one answer, with the id passed again as an Int in the second
     * argument.
     */
    private fun input(code: String, testType: String, vararg keys: Pair<Long, String>) = SubmissionInput(
        surveyId = 1, participant = Participant(code, "Kebele 02", "Registrar"), testType = testType,
        answers = keys.map { (id, key) -> AnswerInput(id, id.toInt(), selectedOptionKey = key) })

    @Test
    fun signInChecksThePasswordAndSignUpOpensASession() = runBlocking {
        // What OkHttp logs (through java.util.logging off a device) holds neither password nor token.
        val logged = mutableListOf<String>()
        // Collects only the message texts; the assertion below also requires the list to be
        // non-empty, so it cannot pass when nothing was logged.
        val handler = object : java.util.logging.Handler() {
            override fun publish(record: java.util.logging.LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        val okHttpLog = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient").apply { addHandler(handler) }
        // The padded username still signs in; removing the handler in finally keeps it from
        // collecting in later tests even when sign-in throws.
        val admin = try { repository.signIn(" admin ", "Admin#2026").getOrThrow() } finally { okHttpLog.removeHandler(handler) }
        // The joined log is used as the failure message, so a leak shows exactly what was logged.
        assertTrue(logged.joinToString("\n"), logged.isNotEmpty() && logged.none { "Admin#2026" in it || admin.token in it })
        assertEquals("ADMIN", admin.user.role)
        assertTrue(repository.signIn("admin", "wrong").isFailure)
        // Sign-up returns a session for the new account, with the EXAMINEE role and the
        // participant code it was given.
        val created = repository.signUp(SignUpRequest("hana", "pass123", "Hana Girma", participantCode = "REG-9")).getOrThrow()
        assertEquals("EXAMINEE", created.user.role)
        assertEquals("REG-9", created.user.participantCode)
        // Reusing a username fails even with a different password and name.
        assertTrue(repository.signUp(SignUpRequest("hana", "other1", "Someone")).isFailure)
        assertEquals("Hana Girma", repository.signIn("hana", "pass123").getOrThrow().user.fullName)
    }

    @Test
    fun surveyIsCachedAndReadBackWhenTheServerIsDown() = runBlocking {
        // Fetching online also stores the survey locally, which the read with the server refusing
        // relies on.
        val online = repository.getSurvey(1).getOrThrow()
        assertEquals(10, online.totalPoints)
        assertEquals(setOf("SINGLE_CHOICE", "RATING_SCALE", "TEXT_OPEN", "DEMOGRAPHIC"),
            online.sections.flatMap { it.questions }.map { it.type.name }.toSet())
        backend.failing = true
        // The offline result must equal the online copy field for field, so the stored survey
        // keeps every section, question and point.
        assertEquals(online, repository.getSurvey(1).getOrThrow())
        // Survey 2 was never fetched, so there is nothing stored to fall back on.
        assertTrue(repository.getSurvey(2).isFailure)
    }

    @Test
    fun submissionIsScoredOnlineQueuedOfflineAndSyncedLater() = runBlocking {
        signInAdmin()
        // Keys 2:B, 3:A, 4:A are right (8 of 10 points), 5:B is wrong.
        val scored = repository.submitAssessment(input("REG-1", "POST", 2L to "B", 3L to "A", 4L to "A", 5L to "B")).getOrThrow()
        assertEquals(8f, scored.totalScore)
        assertEquals(80f, scored.scorePercentage)
        assertEquals("STRONG", scored.performanceBand)
        // The scored result is written to local history under the server's id.
        assertEquals(listOf(scored.id), database.completedSubmissionDao().getAll().map { it.id })

        backend.failing = true
        // With the server down the call still succeeds, returning a local record whose band starts
        // with PENDING_SYNC and adding one row to the pending queue.
        val placeholder = repository.submitAssessment(input("REG-2", "PRE", 2L to "A")).getOrThrow()
        assertTrue(placeholder.performanceBand.startsWith("PENDING_SYNC"))
        assertEquals(1, repository.pendingCountFlow.first())
        // The placeholder sits beside the server's record 1 in history, not over it.
        assertEquals(setOf("REG-1", "REG-2"), database.completedSubmissionDao().getAll().map { it.participantCode }.toSet())
        // A refused upload stays queued, with the attempt and the server's error recorded.
        assertEquals(0, repository.syncPendingSubmissions().getOrThrow())
        // single() also checks that a failed attempt does not add a second queued row.
        val queued = database.pendingSubmissionDao().getUnsyncedSubmissionsList().single()
        assertEquals(1, queued.syncAttempts)
        assertTrue(queued.lastError!!.contains("Service unavailable"))

        backend.failing = false
        // Once the server answers, the one queued submission uploads and the queue empties.
        assertEquals(1, repository.syncPendingSubmissions().getOrThrow())
        assertEquals(0, repository.pendingCountFlow.first())
        assertTrue(database.completedSubmissionDao().getAll().none { it.performanceBand.startsWith("PENDING_SYNC") })
        val listed = repository.getSubmissions().getOrThrow()
        // REG-1 was uploaded first; REG-2's only answer, 2:A, is wrong, so it scores 0 and lands
        // in the lowest band.
        assertEquals(listOf("REG-1", "REG-2"), listed.map { it.participantCode })
        assertEquals("NEEDS_INTENSIVE_SUPPORT", listed[1].performanceBand)

        // Deleting REG-1 by its server id leaves only the synced REG-2.
        assertTrue(repository.deleteSubmission(listed[0].id).getOrThrow())
        assertEquals(listOf("REG-2"), repository.getSubmissions().getOrThrow().map { it.participantCode })
    }

    @Test
    fun usersAreManagedOnlyByManagers() = runBlocking {
        // A plain sign-up gets the EXAMINEE role, whose token must be refused when listing users.
        val examinee = repository.signUp(SignUpRequest("abel", "pass123", "Abel T")).getOrThrow()
        NetworkClient.authToken = examinee.token
        assertTrue(repository.listUsers().isFailure)
        signInAdmin()
        // Users are listed in creation order: the admin that exists before any sign-up, then abel.
        assertEquals(listOf("admin", "abel"), repository.listUsers().getOrThrow().map { it.username })
        assertEquals("USER_MANAGER", repository.updateUserRole(examinee.user.id, "USER_MANAGER").getOrThrow().role)
        assertTrue(repository.deleteUser(examinee.user.id).getOrThrow())
        assertEquals(listOf("admin"), repository.listUsers().getOrThrow().map { it.username })
    }

    @Test
    fun analyticsAreComputedFromTheStoredSubmissions() = runBlocking {
        signInAdmin()
        // PRE: 2:A is wrong and 3:A right, 3 of 10 points, so 30%.
        repository.submitAssessment(input("REG-1", "PRE", 2L to "A", 3L to "A"))
        // POST: every answer right, 10 of 10, so the delta is 100 - 30 = 70.
        repository.submitAssessment(input("REG-1", "POST", 2L to "B", 3L to "A", 4L to "A", 5L to "A"))
        val summary = repository.getAnalytics().getOrThrow()
        assertEquals(2, summary.totalSubmissions)
        assertEquals(30f, summary.avgPreScore)
        assertEquals(100f, summary.avgPostScore)
        assertEquals(70f, summary.avgImprovementDelta)
        assertEquals(1, summary.performanceBands.strong)
        val law = summary.sectionBreakdown.first { it.code == "LAW" }
        // LAW holds 8 points; the PRE's 3 points there give 3 / 8 = 37.5%.
        assertEquals(37.5f, law.avgPrePct)
        // Both submissions share participant REG-1 and one location, hence one row counting one
        // participant.
        assertEquals(1, summary.facilityBreakdown.single().participantCount)
        assertEquals(1, summary.certificationPipeline!!.pendingApproval)
        backend.failing = true
        // Unlike the view model's fallback in AnalyticsDashboardTest, the repository reports the
        // server failure.
        assertTrue(repository.getAnalytics().isFailure)
    }

    @Test
    fun questionChangesAreSeenInTheNextSurveyFetch() = runBlocking {
        signInAdmin()
        // Builds one option in the map shape updateQuestion takes; every option gets order_index
        // 1.
        val option = { key: String, ok: Boolean -> mapOf<String, Any?>("option_key" to key, "label_am" to key, "label_en" to "Option $key", "is_correct" to ok, "order_index" to 1) }
        // Question 2 is raised from 3 to 4 points and given two options, with A correct.
        repository.updateQuestion(2, "አዲስ", "New birth deadline?", 4, "SINGLE_CHOICE", listOf(option("A", true), option("B", false))).getOrThrow()
        var survey = repository.getSurvey(1).getOrThrow()
        val edited = survey.sections.flatMap { it.questions }.first { it.id == 2L }
        assertEquals("New birth deadline?", edited.promptEn)
        assertEquals(listOf("A", "B"), edited.options!!.map { it.optionKey })
        // 10 - 3 + 4 = 11, which shows the next fetch reads the edit from the server, not the
        // earlier copy.
        assertEquals(11, survey.totalPoints)

        // The new question ends up last in the last section, which is where the rename is checked
        // below.
        val created = createQuestionResult(repository, "ጥያቄ", "Created question", "SINGLE_CHOICE", 2, "", "", listOf(mapOf("option_key" to "A", "label_am" to "ሀ", "label_en" to "Yes", "is_correct" to true)), 3).getOrThrow()
        updateQuestionResult(repository, "ጥያቄ", "Renamed question", 2, "SINGLE_CHOICE", "", null, created.id).getOrThrow()
        survey = repository.getSurvey(1).getOrThrow()
        assertEquals("Renamed question", survey.sections.last().questions.last().promptEn)
        assertTrue(repository.deleteQuestion(created.id).getOrThrow())
        // After the delete, no section of the refetched survey holds the question.
        assertTrue(repository.getSurvey(1).getOrThrow().sections.flatMap { it.questions }.none { it.id == created.id })
    }
}
