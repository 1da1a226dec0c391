/*
 * Holds one section's average pre and post percentages and their delta, for Moshi decoding.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so missing keys decode as empty or zero.
 */
@JsonClass(generateAdapter = true)
data class SectionBreakdownItem(
    val code: String = "",
    @Json(name = "title_am") val titleAm: String = "",
    @Json(name = "title_en") val titleEn: String = "",
    @Json(name = "avg_pre_pct") val avgPrePct: Float = 0f,
    @Json(name = "avg_post_pct") val avgPostPct: Float = 0f,
    val delta: Float = 0f
)
