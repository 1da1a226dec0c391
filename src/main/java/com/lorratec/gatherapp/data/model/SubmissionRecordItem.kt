package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A single submission record. */
@JsonClass(generateAdapter = true)
data class SubmissionRecordItem(
    val id: Long,
    @Json(name = "survey_id") val surveyId: Long = 1,
    @Json(name = "participant_code") val participantCode: String,
    @Json(name = "wereda_kebele") val weredaKebele: String? = null,
    val role: String? = null,
    val gender: String? = null,
    @Json(name = "experience_years") val experienceYears: Float? = null,
    @Json(name = "test_type") val testType: String,
    @Json(name = "total_score") val totalScore: Float,
    @Json(name = "max_score") val maxScore: Float,
    @Json(name = "score_percentage") val scorePercentage: Float,
    @Json(name = "performance_band") val performanceBand: String,
    @Json(name = "submitted_at") val submittedAt: String,
    @Json(name = "approval_status") val approvalStatus: String? = null,
    @Json(name = "approved_by") val approvedBy: String? = null,
    @Json(name = "approved_at") val approvedAt: String? = null,
    @Json(name = "certificate_number") val certificateNumber: String? = null,
)
