/*
 * Drives the sign-in, sign-up and home screens with a QuestionnaireViewModel over the app's
 * repository and a StubBackend reset by startBackend. Sign-in and sign-up are done by typing into
 * labelled fields and clicking, then waiting for the callback the screen calls on success and
 * reading the view model's currentUser. The home tests sign in through the view model before
 * composing HomeScreen, so its role-dependent parts are checked for an admin and for an examinee.
 */
package com.lorratec.gatherapp.ui.screens

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.testing.appRepository
import com.lorratec.gatherapp.testing.startBackend
import com.lorratec.gatherapp.testing.waitUntil
import com.lorratec.gatherapp.ui.screens.auth.SignInScreen
import com.lorratec.gatherapp.ui.screens.auth.SignUpScreen
import com.lorratec.gatherapp.ui.screens.home.HomeScreen
import com.lorratec.gatherapp.ui.theme.GatherAppTheme
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class AuthAndHomeScreensTest {
    @get:Rule val rule = createComposeRule()
    /**
     * startBackend clears the session stored by this manager before each test.
     */
    private val auth = AuthPreferenceManager.getInstance(ApplicationProvider.getApplicationContext())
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
     * The screen's arguments are passed by position; the success callback is the only one the
     * tests observe.
     */
    private fun signInScreen(onSuccess: () -> Unit) = rule.setContent {
        GatherAppTheme(darkTheme = true) { SignInScreen(vm, auth, true, {}, onSuccess, {}) }
    }

    @Test
    fun signInWithTheRightPasswordGoesOn() {
        var signedIn = false
        signInScreen { signedIn = true }
        rule.onNodeWithText("የተጠቃሚ ስም / Username").performTextInput("admin")
        rule.onNodeWithText("የይለፍ ቃል / Password").performTextInput("Admin#2026")
        rule.onNodeWithText("ግባ / Sign In").performScrollTo().performClick()
        // The reply arrives off the main thread and its work resumes on the main looper, so
        // waitUntil idles the looper until the callback runs.
        waitUntil { signedIn }
        assertEquals("ADMIN", vm.currentUser.value!!.role)
    }

    @Test
    fun aWrongPasswordOrAnEmptyFieldShowsTheErrorAndStays() {
        var signedIn = false
        signInScreen { signedIn = true }
        // With both fields empty the screen shows its validation message instead of signing in.
        rule.onNodeWithText("ግባ / Sign In").performScrollTo().performClick()
        rule.onNodeWithText("Enter your username and password").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("የተጠቃሚ ስም / Username").performTextInput("admin")
        rule.onNodeWithText("የይለፍ ቃል / Password").performTextInput("wrong")
        rule.onNodeWithText("ግባ / Sign In").performScrollTo().performClick()
        // The error comes after a server round trip, so the test waits up to 10 s for it.
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Invalid credentials or login failed")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(false, signedIn)
    }

    @Test
    fun signUpCreatesTheAccountAndOpensTheSession() {
        var done = false
        rule.setContent { GatherAppTheme(darkTheme = false) { SignUpScreen(vm, auth, false, {}, { done = true }, {}) } }
        rule.onNodeWithText("ሙሉ ስም / Full name").performTextInput("Hana Girma")
        rule.onNodeWithText("የተጠቃሚ ስም / Username").performTextInput("hana")
        rule.onNodeWithText("የይለፍ ቃል / Password").performTextInput("pass123")
        rule.onNodeWithText("የተሳታፊ መለያ / Participant code").performTextInput("REG-77")
        // Picking the Kebele 03 chip fills in the full address, which the new account stores as
        // weredaKebele.
        rule.onAllNodesWithText("Kebele 03")[0].performScrollTo().performClick()
        rule.onNodeWithText("Kebele 03, Wereda 01, Dire Dawa, Ethiopia", substring = true).performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("ይመዝገቡ / Create Account").performScrollTo().performClick()
        waitUntil { done }
        val user = vm.currentUser.value!!
        assertEquals("EXAMINEE" to "REG-77", user.role to user.participantCode)
        assertEquals("Kebele 03, Wereda 01, Dire Dawa, Ethiopia", user.weredaKebele)
    }

    private fun home(onStart: (String) -> Unit = {}) = rule.setContent {
        GatherAppTheme(darkTheme = true) {
            HomeScreen(vm, isDarkMode = true, onToggleTheme = {}, onStartAssessment = {}, onStartExamDirectly = onStart,
                onNavigateToSettings = {}, onSignOut = {})
        }
    }

    @Test
    fun homeShowsTheAdminPanelToAnAdmin() {
        // Waiting on currentUser makes the role known before HomeScreen is composed; loadSurvey
        // then fills in the survey card.
        vm.signIn("admin", "Admin#2026", auth) { _, _ -> }
        waitUntil { vm.currentUser.value != null }
        vm.loadSurvey(1)
        home()
        rule.onNodeWithText("System Administrator").assertIsDisplayed()
        rule.onNodeWithText("ADMIN").assertIsDisplayed()
        rule.onNodeWithText("Administrator Panel").performScrollTo().assertIsDisplayed()
        // The survey title appears only once the survey has loaded, so the test waits for it.
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Vital Events Registration Competency Assessment")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("10").assertIsDisplayed()
    }

    @Test
    fun anExamineeStartsThePreOrPostTest() {
        // Sign-up opens an EXAMINEE session, so the home screen shows the test starters and no
        // admin panel.
        vm.signUp(com.lorratec.gatherapp.data.model.SignUpRequest("sara", "pass123", "Sara T", participantCode = "REG-3"), auth) { _, _ -> }
        waitUntil { vm.currentUser.value != null }
        val modes = mutableListOf<String>()
        home { modes += it }
        rule.onNodeWithText("EXAMINEE").assertIsDisplayed()
        assertEquals(0, rule.onAllNodes(androidx.compose.ui.test.hasText("Administrator Panel")).fetchSemanticsNodes().size)
        // The post-test starter is offered first; choosing the Pre-Test tab switches the button,
        // so modes records POST then PRE.
        rule.onNodeWithText("Start Post-Test").performScrollTo().performClick()
        rule.onNodeWithText("Pre-Test").performScrollTo().performClick()
        rule.onNodeWithText("Start Pre-Test").performScrollTo().performClick()
        assertEquals(listOf("POST", "PRE"), modes)
    }
}
