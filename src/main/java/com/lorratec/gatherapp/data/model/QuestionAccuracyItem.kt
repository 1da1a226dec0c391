/*
 * Carries one question's pre and post accuracy percentages decoded from JSON, with its section
 * code, prompts and needsRevision flag.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each property has a default, so keys missing from the JSON become zero, empty or false.
 */
@JsonClass(generateAdapter = true)
data class QuestionAccuracyItem(
    @Json(name = "question_number") val questionNumber: Int = 0,
    @Json(name = "prompt_am") val promptAm: String = "",
    @Json(name = "prompt_en") val promptEn: String = "",
    @Json(name = "section_code") val sectionCode: String = "",
    @Json(name = "pre_accuracy_pct") val preAccuracyPct: Int = 0,
    @Json(name = "post_accuracy_pct") val postAccuracyPct: Int = 0,
    @Json(name = "needs_revision") val needsRevision: Boolean = false,
)
