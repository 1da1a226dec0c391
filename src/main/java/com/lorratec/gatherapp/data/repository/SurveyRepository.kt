/*
 * Wraps the remote API and three Room DAOs so callers get Result values instead of exceptions, and
 * every public suspend method switches to Dispatchers.IO. Survey definitions are written to Room
 * as Moshi JSON after each successful fetch and read back when the network attempt fails.
 * Submissions that cannot be sent are queued as pending rows and mirrored into completed history
 * under a negated id. syncPendingSubmissions later replays that queue, swaps each placeholder for
 * the server's record and counts the rows it sent. Question, user, auth and analytics calls go
 * straight to the server, and question creation and deletion reload a cached survey afterwards.
 */
package com.lorratec.gatherapp.data.repository

import android.util.Log
import com.lorratec.gatherapp.data.local.AppDatabase
import com.lorratec.gatherapp.data.local.entity.CompletedSubmissionEntity
import com.lorratec.gatherapp.data.local.entity.LocalSurveyEntity
import com.lorratec.gatherapp.data.local.entity.PendingSubmissionEntity
import com.lorratec.gatherapp.data.model.AnalyticsSummary
import com.lorratec.gatherapp.data.model.AuthData
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.SignInRequest
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.model.Survey
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.remote.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Repository serving assessment configuration, prioritizing cached definitions from Room when offline.
 */
class SurveyRepository(private val database: AppDatabase) {
    // Read per call, so a base URL set through NetworkClient.updateBaseUrl reaches every request.
    internal val api get() = NetworkClient.apiService
    /**
     * A single Moshi instance turns Survey and SubmissionInput into the JSON strings kept in Room
     * and parses them back, so both directions use the same adapters.
     */
    private val moshi = NetworkClient.moshi

    /**
     * The DAOs are taken once at construction and back the three local stores used here: the
     * survey cache, the offline submission queue and the completed history.
     */
    private val surveyDao = database.surveyDao()
    private val pendingDao = database.pendingSubmissionDao()
    private val completedDao = database.completedSubmissionDao()

    /**
     * Exposed straight from the DAO so the UI can observe the queue that submitAssessment fills
     * and syncPendingSubmissions updates.
     */
    val pendingCountFlow: Flow<Int> = pendingDao.getPendingCountFlow()

    /**
     * Flow of locally completed submissions.
     */
    val completedSubmissionsFlow: Flow<List<CompletedSubmissionEntity>> = completedDao.getAllFlow()

    /**
     * Tries the network first, then the cache, and fails only when both miss. An unsuccessful
     * status, a 2xx response with null data and a thrown exception all fall through to the cache.
     */
    suspend fun getSurvey(surveyId: Long): Result<Survey> = withContext(Dispatchers.IO) {
        try {
            val response = api.getSurveyById(surveyId)
            if (response.isSuccessful && response.body()?.data != null) {
                val survey = response.body()!!.data!!
                val jsonAdapter = moshi.adapter(Survey::class.java)
                // The whole Survey is kept as JSON in rawJson. The separate columns copy a few
                // fields, but the cache read below rebuilds the survey from rawJson alone.
                val rawJson = jsonAdapter.toJson(survey)
                
                // Cache locally for offline use
                surveyDao.insertSurvey(
                    LocalSurveyEntity(
                        id = survey.id,
                        code = survey.code,
                        titleAm = survey.titleAm,
                        titleEn = survey.titleEn,
                        descriptionAm = survey.descriptionAm,
                        descriptionEn = survey.descriptionEn,
                        totalPoints = survey.totalPoints,
                        passingScore = survey.passingScore,
                        rawJson = rawJson
                    )
                )
                // return@withContext leaves the lambda here. Without it a fetched survey would
                // still run into the cache fallback below.
                return@withContext Result.success(survey)
            }
        } catch (e: Exception) {
            // Only a thrown exception is logged here. An unsuccessful HTTP response reaches the
            // fallback without a log line.
            Log.w("SurveyRepo", "Network fetch failed, attempting Room cache: ${e.message}")
        }

        // Fallback to local Room cache if API call failed
        try {
            val cached = surveyDao.getSurveyById(surveyId)
            if (cached != null) {
                val jsonAdapter = moshi.adapter(Survey::class.java)
                // fromJson returns null when the stored JSON is the literal null, and that case is
                // treated like a cache miss.
                val survey = jsonAdapter.fromJson(cached.rawJson)
                if (survey != null) {
                    return@withContext Result.success(survey)
                }
            }
        } catch (e: Exception) {
            Log.e("SurveyRepo", "Cache read failed: ${e.message}")
        }

        // The message does not say which step failed. The warnings logged above carry the detail.
        Result.failure(Exception("Could not load survey online or from offline cache."))
    }

    /**
     * Reloads the survey that holds [sectionId], so its cached details reflect a question change
     * there. A refresh problem is ignored: it never fails a change the server already made.
     */
    internal suspend fun refreshSurveyOfSection(sectionId: Long) {
        // Takes the first survey in the list whose sections contain the id and calls getSurvey on
        // it, which writes that survey's cache entry again. The Result of getSurvey is discarded.
        // If the list call fails, returns no data, or no survey matches, nothing is refreshed, and
        // the empty catch keeps any exception from reaching the caller.
        try {
            api.getSurveys().body()?.data?.firstOrNull { s -> s.sections.any { it.id == sectionId } }
                ?.let { getSurvey(it.id) }
        } catch (e: Exception) {}
    }

    /**
     * Submit an assessment. If network is down or server failure occurs, stores it into offline database queue.
     */
    suspend fun submitAssessment(submission: SubmissionInput): Result<SubmissionResponse> = withContext(Dispatchers.IO) {
        // The payload is serialized before the network attempt, so the same JSON is ready for the
        // offline queue whatever happens to the call.
        val jsonAdapter = moshi.adapter(SubmissionInput::class.java)
        val payloadJson = jsonAdapter.toJson(submission)

        try {
            // Try active network submission
            val response = api.submitSurvey(submission)
            // A 2xx response without data is handled like a failure and goes to the offline queue
            // below.
            if (response.isSuccessful && response.body()?.data != null) {
                val result = response.body()!!.data!!
                
                // Save locally to Room local history
                try {
                    // A failure while writing history is swallowed, because the server has already
                    // accepted the submission and the call still reports success. weredaKebele and
                    // role are taken from the input, not from the response.
                    completedDao.insert(
                        CompletedSubmissionEntity(
                            id = result.id,
                            participantCode = result.participantCode,
                            weredaKebele = submission.participant.weredaKebele,
                            role = submission.participant.role,
                            testType = result.testType,
                            totalScore = result.totalScore,
                            maxScore = result.maxScore,
                            scorePercentage = result.scorePercentage,
                            performanceBand = result.performanceBand,
                            submittedAt = result.submittedAt
                        )
                    )
                } catch (e: Exception) {}
                
                return@withContext Result.success(result)
            }
        } catch (e: Exception) {
            // Any exception from the network call, such as a timeout, leads to the offline queue
            // below.
            Log.w("SurveyRepo", "Online submission failed, queuing offline: ${e.message}")
        }

        // If network call failed or returned error, queue offline
        try {
            // The negated row id returned by the pending insert becomes the id of the placeholder
            // response and of its history row, so the UI can navigate to it before the server has
            // assigned an id, and it never meets a server id, which is positive.
            val localId = pendingDao.insertSubmission(
                PendingSubmissionEntity(
                    surveyId = submission.surveyId,
                    participantCode = submission.participant.participantCode,
                    testType = submission.testType,
                    payloadJson = payloadJson,
                    timestamp = System.currentTimeMillis()
                )
            )

            // Construct a placeholder response for UI navigation (PENDING_SYNC status)
            val pendingResponse = SubmissionResponse(
                id = -localId,
                participantCode = submission.participant.participantCode,
                testType = submission.testType,
                totalScore = 0f,
                maxScore = 24f,
                scorePercentage = 0f,
                performanceBand = "PENDING_SYNC (\u1260\u1235\u120d\u12a9 \u1270\u1240\u121d\u1327\u120d)",
                submittedAt = "Saved Locally (Offline)",
                answers = emptyList()
            )

            // Save simulated pending item to Completed database history so it shows up correctly
            try {
                // The history row copies pendingResponse field by field, so the history list shows
                // the same zero scores and status text as the screen that follows. For example,
                // pending row 7 appears in history as id -7 until a successful sync deletes it.
                completedDao.insert(
                    CompletedSubmissionEntity(
                        id = -localId,
                        participantCode = pendingResponse.participantCode,
                        weredaKebele = submission.participant.weredaKebele,
                        role = submission.participant.role,
                        testType = pendingResponse.testType,
                        totalScore = pendingResponse.totalScore,
                        maxScore = pendingResponse.maxScore,
                        scorePercentage = pendingResponse.scorePercentage,
                        performanceBand = pendingResponse.performanceBand,
                        submittedAt = pendingResponse.submittedAt
                    )
                )
            } catch (e: Exception) {}
            
            // Queuing also counts as success, so the Result alone does not tell the caller whether
            // the server received the submission. A negative id marks the offline case.
            Result.success(pendingResponse)
        } catch (e: Exception) {
            // Reached only when the pending insert throws. The submission is then neither sent nor
            // queued.
            Result.failure(e)
        }
    }

    /**
     * Attempts to sync all offline pending responses to server. Returns number of successfully synced submissions.
     */
    suspend fun syncPendingSubmissions(): Result<Int> = withContext(Dispatchers.IO) {
        // Replays each unsynced row in the order the DAO returns them. An exception on any row,
        // such as a network error, ends the loop and returns a failure, but rows already marked
        // synced stay marked.
        try {
            val unsynced = pendingDao.getUnsyncedSubmissionsList()
            var successCount = 0
            val jsonAdapter = moshi.adapter(SubmissionInput::class.java)

            for (entity in unsynced) {
                // A payload that Moshi decodes to null is skipped and its row is left untouched.
                // Malformed JSON makes fromJson throw instead, which ends the whole sync.
                val input = jsonAdapter.fromJson(entity.payloadJson) ?: continue
                
                val response = api.submitSurvey(input)
                // Only a 2xx status is needed here. If the body lacks data, the placeholder is
                // still removed and no server row replaces it.
                if (response.isSuccessful) {
                    // The row is marked before the history updates, so an exception in those
                    // updates cannot make this row be sent again on the next sync.
                    pendingDao.markAsSynced(entity.localId)
                    // The offline placeholder in history gives way to the server's record
                    completedDao.deleteById(-entity.localId)
                    // Add the newly synced data to the main completed table
                    val data = response.body()?.data
                    // For example, pending row 7 whose server id comes back as 42: history row -7
                    // was deleted above, and row 42 is inserted here.
                    if (data != null) {
                        try {
                            completedDao.insert(
                                CompletedSubmissionEntity(
                                    id = data.id,
                                    participantCode = data.participantCode,
                                    weredaKebele = input.participant.weredaKebele,
                                    role = input.participant.role,
                                    testType = data.testType,
                                    totalScore = data.totalScore,
                                    maxScore = data.maxScore,
                                    scorePercentage = data.scorePercentage,
                                    performanceBand = data.performanceBand,
                                    submittedAt = data.submittedAt
                                )
                            )
                        } catch (e: Exception) {}
                    }
                    // The row is counted whether or not the history insert succeeded.
                    successCount++
                } else {
                    // Update attempt count and record the error body
                    val updated = entity.copy(
                        syncAttempts = entity.syncAttempts + 1,
                        lastError = response.errorBody()?.string()
                    )
                    // A rejected row stays unsynced with its attempt count raised by one, so every
                    // later sync sends it again. errorBody is read once here, so its text is
                    // consumed.
                    pendingDao.updateSubmission(updated)
                }
            }
            // Only rows the server accepted are counted. For example, three queued rows with one
            // rejected give 2.
            Result.success(successCount)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches historical assessment records from the backend.
     */
    suspend fun getSubmissions(): Result<List<SubmissionRecordItem>> = withContext(Dispatchers.IO) {
        // The remote list is always requested for survey id 1. On success the items are written
        // into history. On failure the whole local history is returned instead.
        try {
            val response = api.getSubmissions(surveyId = 1L)
            if (response.isSuccessful && response.body()?.data != null) {
                val items = response.body()!!.data!!
                
                // Cache items in offline completed dao for standard offline fallback history
                try {
                    // Rows are only written here. Local rows the server list lacks, such as
                    // negative-id placeholders, remain in history.
                    completedDao.insertAll(
                        items.map { item ->
                            CompletedSubmissionEntity(
                                id = item.id,
                                participantCode = item.participantCode,
                                weredaKebele = item.weredaKebele,
                                role = item.role,
                                testType = item.testType,
                                totalScore = item.totalScore,
                                maxScore = item.maxScore,
                                scorePercentage = item.scorePercentage,
                                performanceBand = item.performanceBand,
                                submittedAt = item.submittedAt
                            )
                        }
                    )
                } catch (e: Exception) {}
                
                return@withContext Result.success(items)
            }
        } catch (e: Exception) {
            Log.w("SurveyRepo", "Remote getSubmissions failed: ${e.message}")
        }

        // Fall back to offline records list
        try {
            // The fallback includes offline placeholders, so callers may see negative ids and
            // pending status text mixed with server records.
            val localItems = completedDao.getAll()
            // surveyId is not stored locally, so every mapped item gets 1L, the same id the remote
            // request uses.
            val mappedItems = localItems.map { local ->
                SubmissionRecordItem(
                    id = local.id,
                    surveyId = 1L,
                    participantCode = local.participantCode,
                    weredaKebele = local.weredaKebele,
                    role = local.role,
                    testType = local.testType,
                    totalScore = local.totalScore,
                    maxScore = local.maxScore,
                    scorePercentage = local.scorePercentage,
                    performanceBand = local.performanceBand,
                    submittedAt = local.submittedAt
                )
            }
            Result.success(mappedItems)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes a submission record remotely and from the local history cache.
     */
    suspend fun deleteSubmission(submissionId: Long): Result<Boolean> = withContext(Dispatchers.IO) {
        // The remote and local deletions run independently. The local row is deleted even when the
        // server call fails or is rejected.
        var remoteSuccess = false
        try {
            val response = api.deleteSubmission(submissionId)
            if (response.isSuccessful) {
                remoteSuccess = true
            }
        } catch (e: Exception) {
            Log.w("SurveyRepo", "Remote deleteSubmission failed: ${e.message}")
        }

        try {
            // Delete from local offline DAO
            completedDao.deleteById(submissionId)
            // Success is returned once the local delete succeeds, whatever the remote result was.
            // remoteSuccess matters only when the local delete throws.
            Result.success(true)
        } catch (e: Exception) {
            if (remoteSuccess) Result.success(true) else Result.failure(e)
        }
    }

    /**
     * Updates question properties, returning a failure result on error.
     */
    suspend fun updateQuestion(
        questionId: Long,
        promptAm: String,
        promptEn: String,
        points: Int,
        type: String,
        options: List<Map<String, Any?>>?,
        rubricAm: String? = null
    ): Result<Question> = withContext(Dispatchers.IO) {
        try {
            // The map always holds all six keys, null values included. createQuestion differs: it
            // adds its optional keys only when they are non-null.
            val body = mapOf(
                "question_type" to type,
                "prompt_amharic" to promptAm,
                "prompt_english" to promptEn,
                "points" to points,
                "options" to options,
                "rubric_amharic" to rubricAm
            )
            val response = api.updateQuestion(questionId, body)
            if (response.isSuccessful && response.body()?.data != null) {
                val updated = response.body()!!.data!!
                Result.success(updated)
            } else {
                // response.code() is the HTTP status, for example "unsuccessful response (404)". A
                // 2xx response without data gets this message too, showing a 2xx code.
                Result.failure(Exception("Server returned an unsuccessful response (${response.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes a question, returning a failure result on error.
     */
    suspend fun deleteQuestion(questionId: Long): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = api.deleteQuestion(questionId)
            // getSurvey reports a failed reload as a failure Result instead of throwing, and that
            // Result is ignored. Only the delete call decides the outcome.
            if (response.isSuccessful) {
                // Refresh the cached survey configuration (id 1)
                getSurvey(1L)
                Result.success(true)
            } else {
                Result.failure(Exception("Failed to delete question"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Creates a new question component, returning a failure result on error.
     */
    suspend fun createQuestion(
        sectionId: Long,
        type: String,
        promptAm: String,
        promptEn: String,
        points: Int,
        options: List<Map<String, Any?>>? = null,
        rubricAm: String? = null,
        rubricEn: String? = null
    ): Result<Question> = withContext(Dispatchers.IO) {
        try {
            val body = mutableMapOf<String, Any?>(
                "question_type" to type,
                "prompt_amharic" to promptAm,
                "prompt_english" to promptEn,
                "points" to points
            )
            // Optional fields are added only when non-null. A question without rubrics or options
            // therefore sends just the four required keys.
            if (rubricAm != null) body["rubric_amharic"] = rubricAm
            if (rubricEn != null) body["rubric_english"] = rubricEn
            if (options != null) body["options"] = options

            val response = api.createQuestion(sectionId, body)
            if (response.isSuccessful && response.body()?.data != null) {
                val created = response.body()!!.data!!
                
                // Refresh the cached configuration of the survey that owns the section
                try {
                    // refreshSurveyOfSection already swallows its own exceptions. This catch is a
                    // second guard, so a refresh problem never turns a created question into a
                    // failure.
                    refreshSurveyOfSection(sectionId)
                } catch (e: Exception) {}
                
                Result.success(created)
            } else {
                Result.failure(Exception("Server returned an unsuccessful response (${response.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun signIn(username: String, password: String): Result<AuthData> = withContext(Dispatchers.IO) {
        try {
            // Only the username is trimmed. The password is sent exactly as given.
            val request = SignInRequest(username.trim(), password)
            val response = api.signIn(request)
            if (response.isSuccessful && response.body()?.data != null) {
                Result.success(response.body()!!.data!!)
            } else {
                // Retrofit's body() is null for non-2xx responses, so a rejected login gets the
                // default text. The server's error field is used only when a 2xx body carries no
                // data.
                val errorMessage = response.body()?.error ?: "Invalid credentials or login failed"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            // The exception is rewrapped keeping only its message, so the original type and cause
            // are not passed on.
            Result.failure(Exception(e.message ?: "Network error connecting to authentication server"))
        }
    }

    suspend fun signUp(request: SignUpRequest): Result<AuthData> = withContext(Dispatchers.IO) {
        try {
            val response = api.signUp(request)
            if (response.isSuccessful && response.body()?.data != null) {
                Result.success(response.body()!!.data!!)
            } else {
                // This follows the same rule as signIn: the server's error text is used only for a
                // 2xx body without data.
                val errorMessage = response.body()?.error ?: "Registration failed"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Network error during registration"))
        }
    }

    suspend fun listUsers(): Result<List<User>> = withContext(Dispatchers.IO) {
        try {
            val response = api.listUsers()
            if (response.isSuccessful && response.body()?.data != null) {
                Result.success(response.body()!!.data!!)
            } else {
                // This follows the same rule as signIn: a non-2xx response falls back to the
                // default message.
                Result.failure(Exception(response.body()?.error ?: "Failed to fetch user list"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Network error fetching users"))
        }
    }

    suspend fun updateUserRole(userId: Long, newRole: String): Result<User> = withContext(Dispatchers.IO) {
        try {
            // The new role is sent as a single-entry map under the key "role".
            val request = mapOf("role" to newRole)
            val response = api.updateUserRole(userId, request)
            if (response.isSuccessful && response.body()?.data != null) {
                Result.success(response.body()!!.data!!)
            } else {
                Result.failure(Exception(response.body()?.error ?: "Failed to update user role"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Network error updating user role"))
        }
    }

    suspend fun deleteUser(userId: Long): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = api.deleteUser(userId)
            if (response.isSuccessful) {
                Result.success(true)
            } else {
                // No body is read for this call, so the message carries the HTTP status code
                // instead.
                Result.failure(Exception("Failed to delete user (${response.code()})"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Network error deleting user"))
        }
    }

    /**
     * The default is survey 1, the same id that getSubmissions requests.
     */
    suspend fun getAnalytics(surveyId: Long = 1L): Result<AnalyticsSummary> = withContext(Dispatchers.IO) {
        try {
            val response = api.getAnalytics(surveyId)
            if (response.isSuccessful && response.body()?.data != null) {
                Result.success(response.body()!!.data!!)
            } else {
                // The status code appears only in the default text. It is used for a non-2xx
                // response or a 2xx body without an error field.
                val errorMsg = response.body()?.error ?: "Failed to load analytics (${response.code()})"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Network error loading analytics"))
        }
    }
}
