/*
 * Holds per-role figures decoded from JSON: a total count, an average score percentage and a pass
 * rate percentage.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Defaults of an empty role and zeros let partial objects decode.
 */
@JsonClass(generateAdapter = true)
data class RoleBreakdownItem(
    val role: String = "",
    @Json(name = "total_count") val totalCount: Int = 0,
    @Json(name = "avg_score_pct") val avgScorePct: Float = 0f,
    @Json(name = "pass_rate_pct") val passRatePct: Float = 0f,
)
