/*
 * Holds one question decoded from JSON by a generated Moshi adapter, mapping snake_case keys onto
 * properties with paired _am and _en prompt and rubric text.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing keys take defaults: points 1, orderIndex 0, rubrics and options null.
 */
@JsonClass(generateAdapter = true)
data class Question(
    val id: Long,
    @Json(name = "section_id") val sectionId: Long,
    @Json(name = "question_number") val questionNumber: Int,
    val type: QuestionType,
    @Json(name = "prompt_am") val promptAm: String,
    @Json(name = "prompt_en") val promptEn: String,
    val points: Int = 1,
    @Json(name = "rubric_am") val rubricAm: String? = null,
    @Json(name = "rubric_en") val rubricEn: String? = null,
    @Json(name = "order_index") val orderIndex: Int = 0,
    val options: List<QuestionOption>? = null,
)
