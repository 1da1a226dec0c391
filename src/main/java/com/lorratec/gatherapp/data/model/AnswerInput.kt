/*
 * Carries one answer to a question, identified by id and number, as a chosen option key, free text
 * or a rating.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only questionId and questionNumber are required; the answer fields left unused stay null.
 */
@JsonClass(generateAdapter = true)
data class AnswerInput(
    @Json(name = "question_id") val questionId: Long,
    @Json(name = "question_number") val questionNumber: Int,
    @Json(name = "selected_option_key") val selectedOptionKey: String? = null,
    @Json(name = "answer_text") val answerText: String? = null,
    @Json(name = "rating_value") val ratingValue: Int? = null,
)
