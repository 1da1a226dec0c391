/*
 * Drives the whole app under Robolectric: each test launches MainActivity with ActivityScenario
 * and uses the compose rule to find its nodes, against the replacement backend started before
 * every test. setUp also stores dark mode and Amharic, so each run starts from the same
 * appearance. signInAs saves a real session obtained from the backend, so a launch can open
 * already signed in. Tests wait with await, which pumps the main looper and Compose together while
 * polling screen text or the shared BgPrimary colour. tearDown closes the activity before stopping
 * the backend.
 */
package com.lorratec.gatherapp

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.testing.AnyThreadToast
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.ui.theme.BgPrimary
import com.lorratec.gatherapp.ui.theme.LightBgPrimary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubBackend

/** The app as the manifest starts it: MainActivity and its navigation against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnyThreadToast::class])
class AppFlowTest {
    /**
     * An empty rule hosts no content of its own; it finds the nodes of whatever activity
     * ActivityScenario has launched.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val auth = AuthPreferenceManager.getInstance(app)
    private lateinit var backend: StubBackend
    /**
     * Null until launch(); tests close it and launch again to restart the app over newly stored
     * state.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        backend = startBackend()
        runBlocking {
            ThemePreferenceManager.getInstance(app).setDarkMode(true)
            LanguagePreferenceManager.getInstance(app).setAmharic(true)
        }
    }

    @After
    fun tearDown() {
        scenario?.close()
        backend.stop()
    }

    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    /**
     * Substring match over all nodes, so a label is found inside longer text; it returns false
     * instead of throwing when nothing matches.
     */
    private fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Runs the main looper and Compose until [done] holds, for at most 20 s. */
    private fun await(done: () -> Boolean) {
        // Both idle calls are needed: Robolectric's paused main looper does not run posted work by
        // itself, and waitForIdle lets Compose settle; the 20 ms sleep gives work on other threads
        // time to finish before the next check.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in time" }
            Thread.sleep(20)
        }
    }

    private fun signInAs(user: String, password: String) = runBlocking {
        // getOrThrow fails the test at once if the backend refuses the credentials; the saved
        // session means the next launch starts signed in.
        val data = appRepository().signIn(user, password).getOrThrow()
        auth.saveUserSession(data.user, data.token)
    }

    @Test
    fun signedOutItOpensOnSignInAndSignedInOnHome() {
        launch()
        await { shows("እንኳን ደህና መጡ (Sign In)") }
        // Closed first, so the next launch reads the session that signInAs stores.
        scenario!!.close()
        signInAs("admin", "Admin#2026")
        launch()
        await { shows("System Administrator") }
    }

    @Test
    fun anExamRunsFromSignInThroughTheResultBackHome() {
        launch()
        await { shows("እንኳን ደህና መጡ (Sign In)") }
        rule.onNodeWithText("የተጠቃሚ ስም / Username").performTextInput("admin")
        rule.onNodeWithText("የይለፍ ቃል / Password").performTextInput("Admin#2026")
        rule.onNodeWithText("ግባ / Sign In").performScrollTo().performClick()
        await { shows("Administrator Panel") }
        rule.onNodeWithText("ተሳታፊ መመዝገብ / Register Participant").performScrollTo().performClick()
        await { shows("የተሳታፊ መረጃ (Participant Details)") }
        // The participant code field is found by its prefilled prefix and replaced with a full
        // code, which the backend assertion at the end expects.
        rule.onNodeWithText("DI-REG-").performScrollTo().performTextReplacement("DI-REG-101")
        rule.onNodeWithText("ቀጣይኛ (Continue to Questions)").performScrollTo().performClick()
        await { shows("ጥያቄ 1 / 7") }
        rule.onNodeWithText("1 to 5 years").performClick()
        // With question 1 answered, six Next taps move from question 1 to question 7, after which
        // the summary button is tapped.
        repeat(6) { rule.onNodeWithText("ቀጣይ").performClick(); rule.waitForIdle() }
        rule.onNodeWithText("ማጠቃለያ ✨").performClick()
        await { shows("Submit & View Score") }
        rule.onNodeWithText("መልሶችን ላክና ውጤት ተመልከት (Submit & View Score)").performClick()
        await { shows("መመዘኛው ተጠናቋል! (Assessment Completed)") }
        // single() fails unless the backend stored exactly one submission.
        assertEquals("DI-REG-101", backend.submissions.single()["participant_code"])
        rule.onNodeWithText("Done").performScrollTo().performClick()
        await { shows("Administrator Panel") }
    }

    @Test
    fun homeLeadsToSettingsAnalyticsAndAnExamineesCertificate() {
        signInAs("admin", "Admin#2026")
        launch()
        await { shows("Administrator Panel") }
        rule.onNodeWithContentDescription("Settings").performClick()
        await { shows("Settings (ቅንብሮች)") }
        rule.onNodeWithContentDescription("Analytics").performClick()
        await { shows("LIVE") }
        scenario!!.close()

        val repository = appRepository()
        val id = runBlocking {
            repository.signUp(SignUpRequest("hana", "pass123", "Hana Girma", participantCode = "REG-7"))
            // The admin token goes into NetworkClient before the submission is created and
            // approved, so an approved POST result exists before hana signs in through the UI.
            NetworkClient.authToken = repository.signIn("admin", "Admin#2026").getOrThrow().token
            val id = repository.submitAssessment(SubmissionInput(1, Participant("REG-7"), "POST", answers = listOf(AnswerInput(2, 2, "B")))).getOrThrow().id
            NetworkClient.authToken.let { repository.api.approveSubmission(id, mapOf("approved_by" to "Director")) }
            id
        }
        signInAs("hana", "pass123")
        launch()
        // hana's home screen is expected to show the certificate card for that approved
        // submission.
        await { shows("Certificate of Competency") }
        rule.onNodeWithText("ሰርተፊኬቱን ይመልከቱ / View Certificate").performScrollTo().performClick()
        await { shows("CRVS-CERT-") && shows("Participant Code: REG-7") }
        assertTrue(id > 0)
    }

    @Test
    fun darkModeAndLanguageAreFollowedAcrossScreensAndAfterARestart() {
        signInAs("admin", "Admin#2026")
        launch()
        await { shows("Administrator Panel") }
        rule.onNodeWithContentDescription("Toggle Theme").performClick()
        rule.onNodeWithContentDescription("Switch to English").performClick()
        // The theme swap is checked through the shared BgPrimary value that GatherAppTheme writes,
        // and the language through English-only text.
        await { BgPrimary == LightBgPrimary && shows("Manage results, users and questions") }
        rule.onNodeWithContentDescription("Settings").performClick()
        await { shows("Settings (ቅንብሮች)") }
        rule.onNodeWithText("Config").performClick()
        await { shows("Light Mode (ብሩህ)") }

        // recreate() rebuilds the activity; the stored preferences keep light mode, but the
        // settings tab index is only remembered, so Config has to be tapped again.
        scenario!!.recreate()
        await { shows("Settings (ቅንብሮች)") && BgPrimary == LightBgPrimary }
        rule.onNodeWithText("Config").performClick()
        await { shows("Light Mode (ብሩህ)") }
        rule.onNodeWithContentDescription("Back").performClick()
        await { shows("Manage results, users and questions") && BgPrimary == LightBgPrimary }
    }

    @Test
    fun signOutClearsTheBackStack() {
        signInAs("admin", "Admin#2026")
        launch()
        await { shows("Administrator Panel") }
        rule.onNodeWithText("ውጣ / Sign Out").performScrollTo().performClick()
        // Exact-text match: "Sign Out" hits the confirm button, not the "ውጣ / Sign Out" button
        // tapped just before.
        rule.onNodeWithText("Sign Out").performClick()
        await { shows("እንኳን ደህና መጡ (Sign In)") }
        assertEquals(null, runBlocking { auth.currentUserFlow.first() })
        // Nothing is left behind sign-in: Back leaves the app.
        var finishing = false
        // onBackPressed runs inside onActivity, and isFinishing is read right after it within the
        // same call.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
