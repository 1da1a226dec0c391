package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Scored result of a submission, with optional per-answer results. */
@JsonClass(generateAdapter = true)
data class SubmissionResponse(
    val id: Long,
    @Json(name = "participant_code") val participantCode: String,
    @Json(name = "test_type") val testType: String,
    @Json(name = "total_score") val totalScore: Float,
    @Json(name = "max_score") val maxScore: Float,
    @Json(name = "score_percentage") val scorePercentage: Float,
    @Json(name = "performance_band") val performanceBand: String,
    @Json(name = "submitted_at") val submittedAt: String,
    val answers: List<AnswerResult>? = null,
)
