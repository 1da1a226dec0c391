/*
 * Represents one answer choice of a question, decoded from JSON and identified by optionKey.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * id and questionId may be null or absent, isCorrect defaults to false and orderIndex to 0.
 */
@JsonClass(generateAdapter = true)
data class QuestionOption(
    val id: Long? = null,
    @Json(name = "question_id") val questionId: Long? = null,
    @Json(name = "option_key") val optionKey: String,
    @Json(name = "label_am") val labelAm: String,
    @Json(name = "label_en") val labelEn: String,
    @Json(name = "is_correct") val isCorrect: Boolean = false,
    @Json(name = "order_index") val orderIndex: Int = 0,
)
