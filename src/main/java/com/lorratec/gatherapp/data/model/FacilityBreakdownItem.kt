/*
 * Holds one facility's statistics from snake_case JSON, with counts as Int and percentages as
 * Float.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so absent keys give an empty facility name or zero values.
 */
@JsonClass(generateAdapter = true)
data class FacilityBreakdownItem(
    val facility: String = "",
    @Json(name = "total_submissions") val totalSubmissions: Int = 0,
    @Json(name = "participant_count") val participantCount: Int = 0,
    @Json(name = "avg_score_pct") val avgScorePct: Float = 0f,
    @Json(name = "pass_rate_pct") val passRatePct: Float = 0f,
    @Json(name = "certified_count") val certifiedCount: Int = 0,
)
