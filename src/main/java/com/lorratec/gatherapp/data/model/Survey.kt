/*
 * Holds one survey as Moshi decodes it from snake_case JSON keys, with paired Am and En title and
 * description fields and its nested sections.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses the Kotlin defaults for absent keys, so a survey without scores
 * decodes with totalPoints 24, passingScore 15 and no sections.
 */
@JsonClass(generateAdapter = true)
data class Survey(
    val id: Long,
    val code: String,
    @Json(name = "title_am") val titleAm: String,
    @Json(name = "title_en") val titleEn: String,
    @Json(name = "description_am") val descriptionAm: String? = null,
    @Json(name = "description_en") val descriptionEn: String? = null,
    @Json(name = "total_points") val totalPoints: Int = 24,
    @Json(name = "passing_score") val passingScore: Int = 15,
    @Json(name = "created_at") val createdAt: String? = null,
    val sections: List<Section> = emptyList()
)
