/*
 * The ViewModel holds the assessment session in one QuestionnaireUiState flow, plus separate flows
 * for admin lists, analytics, the signed-in user and the repository's pending count. Remote
 * actions launch a coroutine on viewModelScope, call SurveyRepository, write any result into a
 * flow and report success or the error message through callbacks. Construction starts loading
 * submissions, users and analytics. observeAuth, observeLanguage and observeRegion copy the stored
 * token, user, language and region into state. An assessment runs as loadSurvey flattening
 * sections, setParticipant resetting the index, answer setters keyed by question id, navigation,
 * then submitAssessment.
 */
package com.lorratec.gatherapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorratec.gatherapp.data.model.AnalyticsSummary
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.CertificationPipelineSummary
import com.lorratec.gatherapp.data.model.FacilityBreakdownItem
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.PerformanceBandsSummary
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.RoleBreakdownItem
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.data.remote.LorratecApiService
import com.lorratec.gatherapp.data.repository.SurveyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Manages the assessment state-machine and user authentication.
 */
class QuestionnaireViewModel(internal val repository: SurveyRepository) : ViewModel() {

    // Service instance for direct API calls; read per access, so a changed server URL reaches it
    val apiService: LorratecApiService get() = NetworkClient.apiService

    /**
     * Every change below replaces this value with a copy() of the current state, so collectors
     * always receive a whole snapshot.
     */
    internal val _uiState = MutableStateFlow(QuestionnaireUiState())
    val uiState = _uiState.asStateFlow()

    // Authentication State
    internal val _currentUser = MutableStateFlow<User?>(null)
    /**
     * Set by signIn and signUp, cleared by signOut, and mirrored from the stored session once
     * observeAuth has been called.
     */
    val currentUser = _currentUser.asStateFlow()

    // Admin Dashboard State
    private val _submissions = MutableStateFlow<List<SubmissionRecordItem>>(emptyList())
    val submissions = _submissions.asStateFlow()

    /**
     * Each loading flag is set true before its repository call and false afterwards, whether the
     * call succeeded or failed.
     */
    private val _isLoadingSubmissions = MutableStateFlow(false)
    val isLoadingSubmissions = _isLoadingSubmissions.asStateFlow()

    // Admin User Management State
    private val _users = MutableStateFlow<List<User>>(emptyList())
    val users = _users.asStateFlow()

    private val _isLoadingUsers = MutableStateFlow(false)
    val isLoadingUsers = _isLoadingUsers.asStateFlow()

    // Analytics Dashboard State
    private val _analytics = MutableStateFlow<AnalyticsSummary?>(null)
    val analytics = _analytics.asStateFlow()

    private val _isLoadingAnalytics = MutableStateFlow(false)
    val isLoadingAnalytics = _isLoadingAnalytics.asStateFlow()

    // Offline Pending Submissions Tracking
    val pendingCount = repository.pendingCountFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * The three loads start as separate coroutines and run concurrently. loadAnalytics can
     * therefore finish before any submissions arrive, and its local fallback then works on an
     * empty list.
     */
    init {
        loadSubmissions()
        loadUsers()
        loadAnalytics()
    }

    /**
     * On failure the previous user list stays in place; only the loading flag changes.
     */
    fun loadUsers() {
        viewModelScope.launch {
            _isLoadingUsers.value = true
            repository.listUsers().onSuccess {
                _users.value = it
            }
            _isLoadingUsers.value = false
        }
    }

    /**
     * On success the user list is reloaded first. That reload runs in its own coroutine, so
     * onResult(true, null) fires before the new list arrives. On failure the callback gets the
     * exception message or a fixed fallback text.
     */
    fun updateUserRole(userId: Long, newRole: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = repository.updateUserRole(userId, newRole)
            result
                .onSuccess {
                    loadUsers()
                    onResult(true, null)
                }
                .onFailure { onResult(false, it.message ?: "Failed to update role") }
        }
    }

    /**
     * Follows the same pattern as updateUserRole: the list is reloaded in the background, then the
     * callback gets true, or false with a message.
     */
    fun deleteUser(userId: Long, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = repository.deleteUser(userId)
            result
                .onSuccess {
                    loadUsers()
                    onResult(true, null)
                }
                .onFailure { onResult(false, it.message ?: "Failed to delete user") }
        }
    }

    /**
     * A successful load replaces the whole list. Analytics are requested from here only while
     * _analytics is still null, so later reloads (for example after deleteSubmission) leave the
     * shown summary as it is.
     */
    fun loadSubmissions() {
        viewModelScope.launch {
            _isLoadingSubmissions.value = true
            repository.getSubmissions().onSuccess {
                _submissions.value = it
                // Load analytics if none are available yet
                if (_analytics.value == null) {
                    loadAnalytics()
                }
            }
            _isLoadingSubmissions.value = false
        }
    }

    // Load Analytics
    fun loadAnalytics(surveyId: Long = 1L) {
        // The server summary is preferred. Any failure falls back to computeLocalAnalytics over
        // the submissions held at that moment, which are empty if loadSubmissions has not
        // completed yet.
        viewModelScope.launch {
            _isLoadingAnalytics.value = true
            repository.getAnalytics(surveyId).onSuccess {
                _analytics.value = it
            }.onFailure {
                // Compute a local in-memory analytics summary directly from submissions
                val computed = computeLocalAnalytics(_submissions.value)
                _analytics.value = computed
            }
            _isLoadingAnalytics.value = false
        }
    }

    /**
     * Builds a summary from raw submissions. PRE and POST records are split case-insensitively,
     * and 60% counts as the pass mark throughout. Bands and the pipeline use the post tests when
     * there are any, otherwise all submissions. Facilities and roles group every submission.
     * Example: pre scores 50 and 70 and one post score of 80 give preAvg 60, postAvg 80,
     * improvement 20, passRatePre 50 and passRatePost 100.
     */
    fun computeLocalAnalytics(subs: List<SubmissionRecordItem>): AnalyticsSummary {
        val preTests = subs.filter { it.testType.equals("PRE", ignoreCase = true) }
        val postTests = subs.filter { it.testType.equals("POST", ignoreCase = true) }

        // An empty group yields 0 rather than the NaN that average() returns for an empty list.
        val preAvg = if (preTests.isNotEmpty()) preTests.map { it.scorePercentage }.average().toFloat() else 0f
        val postAvg = if (postTests.isNotEmpty()) postTests.map { it.scorePercentage }.average().toFloat() else 0f
        // The delta stays 0 unless both test types exist, so having only post tests does not show
        // the whole post average as a gain.
        val netImprovement = if (preTests.isNotEmpty() && postTests.isNotEmpty()) postAvg - preAvg else 0f

        // Integer division truncates the rate: 2 passing out of 3 gives 200 / 3 = 66.
        val prePassRate = if (preTests.isNotEmpty()) {
            (preTests.count { it.scorePercentage >= 60f } * 100) / preTests.size
        } else 0
        val postPassRate = if (postTests.isNotEmpty()) {
            (postTests.count { it.scorePercentage >= 60f } * 100) / postTests.size
        } else 0

        // Distribution counts
        val targetForDist = if (postTests.isNotEmpty()) postTests else subs
        // The four bands are >= 80, [60, 80), [40, 60) and < 40, which do not overlap; for
        // example, 59.9 falls into good.
        val excellent = targetForDist.count { it.scorePercentage >= 80f }
        val veryGood = targetForDist.count { it.scorePercentage in 60f..< 80f }
        val good = targetForDist.count { it.scorePercentage >= 40f && it.scorePercentage < 60f }
        val pass = targetForDist.count { it.scorePercentage < 40f }

        // Real facility analytics breakdown from submissions
        val grouped = subs.groupBy { 
            // Submissions with a null or blank location are pooled under one shared label.
            if (it.weredaKebele.isNullOrBlank()) "General / Unassigned" else it.weredaKebele 
        }
        // For each facility this computes the average score, a float pass rate, the
        // approved-or-certificate count and the number of distinct participant codes. The list is
        // sorted by average score, highest first.
        val facilities = grouped.map { (key, list) ->
            val avg = list.map { it.scorePercentage }.average().toFloat()
            // groupBy never produces an empty group, so the division always has a non-zero size; 3
            // passing of 4 gives 75.0.
            val rate = list.count { it.scorePercentage >= 60f } * 100f / list.size
            val certCount = list.count { it.approvalStatus == "APPROVED" || it.certificateNumber != null }
            FacilityBreakdownItem(key, list.size, list.map { it.participantCode }.distinct().size, avg, rate, certCount)
        }.sortedByDescending { it.avgScorePct }

        // Real role breakdown from submissions
        val groupedRoles = subs.groupBy { 
            // A null or blank role is counted as "Registrar".
            if (it.role.isNullOrBlank()) "Registrar" else it.role 
        }
        val roles = groupedRoles.map { (roleKey, list) ->
            val avg = list.map { it.scorePercentage }.average().toFloat()
            val passR = list.count { it.scorePercentage >= 60f } * 100f / list.size
            RoleBreakdownItem(roleKey, list.size, avg, passR)
        }.sortedByDescending { it.avgScorePct }

        // Compute locally for pipeline
        val passingTarget = targetForDist.count { it.scorePercentage >= 60f }
        val certifiedTarget = targetForDist.count { it.approvalStatus == "APPROVED" || it.certificateNumber != null }
        // Pending means passing, with status PENDING or null, and without a certificate number. A
        // passing record that has a certificate is counted as certified instead.
        val pendingTarget = targetForDist.count { it.scorePercentage >= 60f && (it.approvalStatus == "PENDING" || it.approvalStatus == null) && it.certificateNumber == null }
        // Eligible plus needs-reinforcement always equals the size of the target set; for example,
        // 7 passing of 10 leaves 3.
        val failingTarget = targetForDist.size - passingTarget

        // Eligible takes the passing count, approved the approved-or-certificate count, and
        // needs-reinforcement the failing count.
        val pipeline = CertificationPipelineSummary(
            totalEligible = passingTarget,
            totalApproved = certifiedTarget,
            pendingApproval = pendingTarget,
            needsReinforcement = failingTarget
        )

        // surveyId is fixed at 1 here, whatever id was passed to loadAnalytics.
        return AnalyticsSummary(
            surveyId = 1L,
            totalSubmissions = subs.size,
            preTestCount = preTests.size,
            postTestCount = postTests.size,
            avgPreScore = preAvg,
            avgPostScore = postAvg,
            avgImprovementDelta = netImprovement,
            passRatePre = prePassRate,
            passRatePost = postPassRate,
            performanceBands = PerformanceBandsSummary(excellent, veryGood, good, pass),
            facilityBreakdown = facilities,
            roleBreakdown = roles,
            certificationPipeline = pipeline
        )
    }

    /**
     * Success reloads submissions, and that reload does not recompute analytics that have already
     * been loaded.
     */
    fun deleteSubmission(submissionId: Long, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = repository.deleteSubmission(submissionId)
            result
                .onSuccess {
                    loadSubmissions()
                    onResult(true, null)
                }
                .onFailure { onResult(false, it.message ?: "Failed to delete submission") }
        }
    }

    /**
     * Starts two collectors. The stored token is copied into NetworkClient.authToken, which later
     * API calls read, and the stored user is copied into currentUser. Calling this again adds
     * another pair of collectors.
     */
    fun observeAuth(authManager: AuthPreferenceManager) {
        viewModelScope.launch {
            authManager.tokenFlow.collectLatest { token ->
                NetworkClient.authToken = token
            }
        }
        viewModelScope.launch {
            authManager.currentUserFlow.collectLatest { user -> _currentUser.value = user }
        }
    }

    /**
     * The session is saved before currentUser is set and the callback runs, so the stored user is
     * written first. The new token reaches NetworkClient only through the collector started by
     * observeAuth. A failure leaves the stored session untouched.
     */
    fun signIn(username: String, password: String, authManager: AuthPreferenceManager, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            repository.signIn(username, password).onSuccess { resp ->
                authManager.saveUserSession(resp.user, resp.token)
                _currentUser.value = resp.user
                onResult(true, null)
            }.onFailure {
                onResult(false, it.message ?: "Sign in failed")
            }
        }
    }

    /**
     * Uses the same save-then-publish order as signIn, with the response of the sign-up request.
     */
    fun signUp(request: SignUpRequest, authManager: AuthPreferenceManager, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            repository.signUp(request).onSuccess { resp ->
                authManager.saveUserSession(resp.user, resp.token)
                _currentUser.value = resp.user
                onResult(true, null)
            }.onFailure {
                onResult(false, it.message ?: "Sign up failed")
            }
        }
    }

    /**
     * Clears storage, the network token and currentUser before onComplete, so the callback already
     * sees a signed-out state.
     */
    fun signOut(authManager: AuthPreferenceManager, onComplete: () -> Unit) {
        viewModelScope.launch {
            authManager.clearUserSession()
            NetworkClient.authToken = ""
            _currentUser.value = null
            onComplete()
        }
    }

    /**
     * Builds a Participant from the signed-in user and fills any missing field from the region
     * settings or fixed defaults. Both confidence values are set to 4. The role depends only on
     * whether the user is ADMIN, so a signed-out caller also gets the region registrar role.
     */
    fun startExamWithCurrentUser(testType: String = "POST") {
        val user = _currentUser.value
        val currentRegion = _uiState.value.regionConfig
        // The first two letters of the trimmed region name, upper-cased: "Sidama" gives "SI", and
        // a blank name gives "RG".
        val prefix = currentRegion.regionName.trim().take(2).uppercase().ifBlank { "RG" }
        // Without a user, the code is the prefix plus the last four digits of the epoch millis,
        // for example "SI-4821". Those digits repeat every 10 seconds.
        val dynamicCode = user?.participantCode ?: "$prefix-${System.currentTimeMillis().toString().takeLast(4)}"
        val weredaKebele = user?.weredaKebele ?: currentRegion.formatPlaceOfRegistration()
        val role = if (user?.role == "ADMIN") "Administrator" else "${currentRegion.regionName} CRVS Registrar"
        val gender = user?.gender ?: "Unspecified"
        val years = user?.experienceYears ?: 1f

        setParticipant(
            participant = Participant(
                participantCode = dynamicCode,
                weredaKebele = weredaKebele,
                role = role,
                gender = gender,
                experienceYears = years
            ),
            testType = testType,
            confidenceDigital = 4,
            confidenceLaw = 4
        )
    }

    // Initialize assessment content
    fun loadSurvey(surveyId: Long, isAmharic: Boolean? = null) {
        // Flattens the sections into (section title, question) pairs in section order. The title
        // language is fixed when this runs, so a language change needs a reload. The answers and
        // currentIndex are left as they are. On failure the previous survey stays and only the
        // error is set.
        viewModelScope.launch {
            repository.getSurvey(surveyId).onSuccess { survey ->
                val useAmharic = isAmharic ?: _uiState.value.isAmharic
                val flat = mutableListOf<Pair<String, Question>>()
                survey.sections.forEach { section ->
                    section.questions.forEach { q ->
                        val sectionTitle = if (useAmharic) section.titleAm else section.titleEn
                        flat.add(Pair(sectionTitle, q))
                    }
                }
                _uiState.value = _uiState.value.copy(
                    survey = survey,
                    flatQuestions = flat,
                    error = null
                )
            }.onFailure {
                _uiState.value = _uiState.value.copy(error = it.message)
            }
        }
    }

    /**
     * Moves back to the first question but keeps any existing answers; resetAssessment is what
     * clears them.
     */
    fun setParticipant(participant: Participant, testType: String, confidenceDigital: Int?, confidenceLaw: Int?) {
        _uiState.value = _uiState.value.copy(
            participant = participant,
            testType = testType,
            confidenceDigital = confidenceDigital,
            confidenceLaw = confidenceLaw,
            currentIndex = 0
        )
    }

    /**
     * The state holds a read-only map, so a mutable copy is made and stored. Writing by question
     * id replaces any earlier answer to that question, including one stored by a different setter.
     */
    fun selectOption(questionId: Long, questionNumber: Int, optionKey: String) {
        val currentAnswers = _uiState.value.answers.toMutableMap()
        currentAnswers[questionId] = AnswerInput(
            questionId = questionId,
            questionNumber = questionNumber,
            selectedOptionKey = optionKey
        )
        _uiState.value = _uiState.value.copy(answers = currentAnswers)
    }

    /**
     * Uses the same replace-by-question-id rule as selectOption, storing only ratingValue.
     */
    fun setRating(questionId: Long, questionNumber: Int, rating: Int) {
        val currentAnswers = _uiState.value.answers.toMutableMap()
        currentAnswers[questionId] = AnswerInput(
            questionId = questionId,
            questionNumber = questionNumber,
            ratingValue = rating
        )
        _uiState.value = _uiState.value.copy(answers = currentAnswers)
    }

    /**
     * Uses the same replace-by-question-id rule, storing only answerText.
     */
    fun setTextAnswer(questionId: Long, questionNumber: Int, text: String) {
        val currentAnswers = _uiState.value.answers.toMutableMap()
        currentAnswers[questionId] = AnswerInput(
            questionId = questionId,
            questionNumber = questionNumber,
            answerText = text
        )
        _uiState.value = _uiState.value.copy(answers = currentAnswers)
    }

    /**
     * Returns false and leaves the index unchanged on the last question; with 10 questions at
     * index 9, next is 10, which is out of range.
     */
    fun nextQuestion(): Boolean {
        val next = _uiState.value.currentIndex + 1
        if (next < _uiState.value.flatQuestions.size) {
            _uiState.value = _uiState.value.copy(currentIndex = next)
            return true
        }
        return false // reached the end
    }

    /**
     * Returns false at index 0 instead of going negative.
     */
    fun prevQuestion(): Boolean {
        val prev = _uiState.value.currentIndex - 1
        if (prev >= 0) {
            _uiState.value = _uiState.value.copy(currentIndex = prev)
            return true
        }
        return false
    }

    /**
     * Indices outside the flattened list are silently ignored.
     */
    fun jumpToQuestion(index: Int) {
        if (index in 0..<_uiState.value.flatQuestions.size) {
            _uiState.value = _uiState.value.copy(currentIndex = index)
        }
    }

    /**
     * Returns without calling onComplete if there is no participant or survey yet. The request is
     * built from the state snapshot taken here, so answers changed after this call are not
     * included.
     */
    fun submitAssessment(onComplete: (SubmissionResponse?) -> Unit) {
        val state = _uiState.value
        val part = state.participant ?: return
        val sur = state.survey ?: return

        // The submitting flag is set before the coroutine launches, so the UI reflects it at once.
        _uiState.value = state.copy(isSubmitting = true, error = null)
        viewModelScope.launch {
            val request = SubmissionInput(
                surveyId = sur.id,
                testType = state.testType,
                participant = part,
                confidenceDigital = state.confidenceDigital,
                confidenceLaw = state.confidenceLaw,
                answers = state.answers.values.toList()
            )

            // Both outcomes clear isSubmitting. Success stores the response for the result screen;
            // failure stores a message and passes null to the callback.
            repository.submitAssessment(request).onSuccess { res ->
                _uiState.value = _uiState.value.copy(isSubmitting = false, submissionResult = res)
                onComplete(res)
            }.onFailure { err ->
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = err.message ?: "Network Error occurred."
                )
                onComplete(null)
            }
        }
    }

    /**
     * Whatever syncPendingSubmissions returns is discarded; progress is visible only through
     * pendingCount.
     */
    fun syncPending() {
        viewModelScope.launch {
            repository.syncPendingSubmissions()
        }
    }

    /**
     * Keeps the survey, participant and test type, so the same assessment can be taken again.
     */
    fun resetAssessment() {
        _uiState.value = _uiState.value.copy(
            currentIndex = 0,
            answers = emptyMap(),
            submissionResult = null,
            error = null
        )
    }

    // Update Question
    fun updateQuestion(questionId: Long, promptAm: String, promptEn: String, points: Int, type: String, options: List<Map<String, Any?>>?, rubricAm: String? = null, onComplete: (Boolean, String?) -> Unit) {
        // rubricAm is forwarded but there is no English rubric parameter. Success reloads the
        // survey currently shown, or survey 1 when none is loaded.
        viewModelScope.launch {
            repository.updateQuestion(questionId, promptAm, promptEn, points, type, options, rubricAm)
                .onSuccess {
                    // Reloads the shown survey, whose questions the edit was made on.
                    loadSurvey(_uiState.value.survey?.id ?: 1L) // Refresh survey to update UI
                    onComplete(true, null)
                }
                .onFailure { onComplete(false, it.message) }
        }
    }

    // Delete Question
    fun deleteQuestion(questionId: Long, onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            repository.deleteQuestion(questionId)
                .onSuccess {
                    // Unlike update and create, this always reloads survey 1.
                    loadSurvey(1) // Refresh survey to update UI
                    onComplete(true, null)
                }
                .onFailure { onComplete(false, it.message) }
        }
    }

    // Create Question
    fun createQuestion(sectionId: Long, type: String, promptAm: String, promptEn: String, points: Int, options: List<Map<String, Any?>>? = null, rubricAm: String? = null, rubricEn: String? = null, onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            repository.createQuestion(sectionId, type, promptAm, promptEn, points, options, rubricAm, rubricEn)
                .onSuccess {
                    loadSurvey(_uiState.value.survey?.id ?: 1L) // Refresh survey to update UI
                    onComplete(true, null)
                }
                .onFailure { onComplete(false, it.message) }
        }
    }

    /**
     * Only persists the preference; no state in this ViewModel changes.
     */
    fun setDarkMode(themeManager: ThemePreferenceManager, isDark: Boolean) {
        viewModelScope.launch {
            themeManager.setDarkMode(isDark)
        }
    }

    /**
     * Each stored-language emission updates isAmharic and reloads the survey with titles in that
     * language. loadSurvey launches its own coroutine, so collectLatest does not cancel a reload
     * that is already running.
     */
    fun observeLanguage(langManager: LanguagePreferenceManager) {
        viewModelScope.launch {
            langManager.isAmharicFlow.collectLatest { isAm ->
                _uiState.value = _uiState.value.copy(isAmharic = isAm)
                // Reload the current survey (or the default one) in the selected language
                loadSurvey(_uiState.value.survey?.id ?: 1L, isAm)
            }
        }
    }

    /**
     * Only persists the choice; the state follows through the observeLanguage collector.
     */
    fun setLanguage(langManager: LanguagePreferenceManager, isAmharic: Boolean) {
        viewModelScope.launch {
            langManager.setAmharic(isAmharic)
        }
    }

    /**
     * The region stored here supplies the prefix, place and role that startExamWithCurrentUser
     * uses.
     */
    fun observeRegion(regionManager: RegionPreferenceManager) {
        viewModelScope.launch {
            regionManager.regionConfigFlow.collectLatest { config ->
                _uiState.value = _uiState.value.copy(regionConfig = config)
            }
        }
    }

    /**
     * Only persists the region; observeRegion carries it into uiState.
     */
    fun setRegion(regionManager: RegionPreferenceManager, config: RegionConfig) {
        viewModelScope.launch {
            regionManager.saveRegion(config)
        }
    }
}
