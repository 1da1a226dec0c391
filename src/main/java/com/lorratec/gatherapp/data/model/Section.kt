/*
 * Models one survey section decoded by Moshi, with titles and descriptions in two languages plus
 * its nested questions.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing description, order_index or questions keys fall back to null, 0 or an empty list.
 */
@JsonClass(generateAdapter = true)
data class Section(
    val id: Long,
    @Json(name = "survey_id") val surveyId: Long,
    val code: String,
    @Json(name = "title_am") val titleAm: String,
    @Json(name = "title_en") val titleEn: String,
    @Json(name = "description_am") val descriptionAm: String? = null,
    @Json(name = "description_en") val descriptionEn: String? = null,
    @Json(name = "order_index") val orderIndex: Int = 0,
    val questions: List<Question> = emptyList(),
)
