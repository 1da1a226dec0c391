/*
 * Models a survey submission for Moshi, with the participant, test type, answers, optional
 * confidence ratings and feedback.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only survey_id, participant and test_type must be given, and answers default to an empty list.
 */
@JsonClass(generateAdapter = true)
data class SubmissionInput(
    @Json(name = "survey_id") val surveyId: Long,
    val participant: Participant,
    @Json(name = "test_type") val testType: String,
    @Json(name = "confidence_digital") val confidenceDigital: Int? = null,
    @Json(name = "confidence_law") val confidenceLaw: Int? = null,
    val answers: List<AnswerInput> = emptyList(),
    @Json(name = "feedback_text") val feedbackText: String? = null
)
