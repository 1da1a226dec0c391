/*
 * Declares the backend's HTTP endpoints, and Retrofit builds the implementation at runtime from
 * these annotations while NetworkClient.apiService supplies the base URL and auth header. Every
 * call is a suspend function returning Retrofit's Response, so HTTP error statuses come back as a
 * value that callers check with isSuccessful, whereas network failures are thrown. Most typed
 * endpoints wrap their payload in ApiResponse, and those typed as Map<String, Any> leave the JSON
 * untyped. In getSubmissions, Retrofit omits each filter passed as null from the query string, so
 * a call with no arguments applies no filter.
 */
package com.lorratec.gatherapp.data.remote

import com.lorratec.gatherapp.data.model.AnalyticsSummary
import com.lorratec.gatherapp.data.model.ApiResponse
import com.lorratec.gatherapp.data.model.AuthData
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.SignInRequest
import com.lorratec.gatherapp.data.model.SignUpRequest
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.model.Survey
import com.lorratec.gatherapp.data.model.User
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

// ============================================================
// API Service Interface (Retrofit 2)
// ============================================================

interface LorratecApiService {

    // Health Check
    @GET("health")
    suspend fun getHealth(): Response<Map<String, Any>>

    // Authentication
    @POST("auth/signup")
    suspend fun signUp(@Body request: SignUpRequest): Response<ApiResponse<AuthData>>

    /**
     * Requests here carry no credential of their own; authorization comes only from
     * NetworkClient.authToken, which the interceptor reads when each request is sent.
     */
    @POST("auth/signin")
    suspend fun signIn(@Body request: SignInRequest): Response<ApiResponse<AuthData>>

    // Administration & User Management
    @GET("auth/users")
    suspend fun listUsers(): Response<ApiResponse<List<User>>>

    /**
     * The {id} placeholder is filled from the id argument, and the string map is sent as a flat
     * JSON object through the Moshi converter.
     */
    @PATCH("auth/users/{id}/role")
    suspend fun updateUserRole(
        @Path("id") id: Long,
        @Body body: Map<String, String>
    ): Response<ApiResponse<User>>

    @DELETE("auth/users/{id}")
    suspend fun deleteUser(@Path("id") id: Long): Response<Map<String, Any>>

    // Surveys
    @GET("surveys")
    suspend fun getSurveys(): Response<ApiResponse<List<Survey>>>

    @GET("surveys/{id}")
    suspend fun getSurveyById(@Path("id") id: Long): Response<ApiResponse<Survey>>

    @POST("submissions")
    suspend fun submitSurvey(@Body input: SubmissionInput): Response<ApiResponse<SubmissionResponse>>

    // Submissions
    @GET("submissions")
    suspend fun getSubmissions(
        @Query("survey_id") surveyId: Long? = null,
        @Query("test_type") testType: String? = null,
        @Query("participant_code") participantCode: String? = null
    ): Response<ApiResponse<List<SubmissionRecordItem>>>

    @DELETE("submissions/{id}")
    suspend fun deleteSubmission(
        @Path("id") id: Long
    ): Response<Map<String, Any>>

    @PATCH("submissions/{id}/approve")
    suspend fun approveSubmission(
        @Path("id") id: Long,
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    @PATCH("submissions/{id}/reject")
    suspend fun rejectSubmission(
        @Path("id") id: Long,
        @Body body: Map<String, String>
    ): Response<Map<String, Any>>

    // Questions
    @GET("questions/{id}")
    suspend fun getQuestionById(@Path("id") id: Long): Response<ApiResponse<Question>>

    @PUT("questions/{id}")
    suspend fun updateQuestion(
        @Path("id") id: Long,
        @Body data: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ApiResponse<Question>>

    @DELETE("questions/{id}")
    suspend fun deleteQuestion(@Path("id") id: Long): Response<Map<String, Any>>

    // Certificates
    @GET("submissions/{id}/certificate")
    suspend fun getCertificate(@Path("id") id: Long): Response<Map<String, Any>>

    /**
     * The participant code is inserted into the path, and Retrofit percent-encodes it by default.
     */
    @GET("certificates/participant/{code}")
    suspend fun getCertificatesForParticipant(@Path("code") code: String): Response<Map<String, Any>>

    // Analytics
    @GET("analytics/{surveyId}")
    suspend fun getAnalytics(@Path("surveyId") surveyId: Long): Response<ApiResponse<AnalyticsSummary>>

    /**
     * New questions are created under a section path, while reads, updates and deletes address the
     * question by its own id.
     */
    @POST("sections/{sectionId}/questions")
    suspend fun createQuestion(
        @Path("sectionId") sectionId: Long,
        @Body data: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ApiResponse<Question>>
}
