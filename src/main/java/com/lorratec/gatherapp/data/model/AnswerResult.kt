/*
 * Reports how one answered question was scored, pairing the selected option key with the correct
 * one.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only questionNumber and scoreAwarded must be present in the JSON; a missing maxPoints reads as 1
 * and a missing isCorrect as false.
 */
@JsonClass(generateAdapter = true)
data class AnswerResult(
    @Json(name = "question_number") val questionNumber: Int,
    @Json(name = "score_awarded") val scoreAwarded: Float,
    @Json(name = "max_points") val maxPoints: Float = 1f,
    @Json(name = "is_correct") val isCorrect: Boolean = false,
    @Json(name = "selected_option_key") val selectedOptionKey: String? = null,
    @Json(name = "correct_option_key") val correctOptionKey: String? = null,
)
