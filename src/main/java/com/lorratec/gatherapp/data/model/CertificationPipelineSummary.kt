/*
 * Holds four certification counts read from snake_case JSON keys mapped through @Json names.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field defaults to 0, so a missing key in the JSON yields zero instead of a parse failure.
 */
@JsonClass(generateAdapter = true)
data class CertificationPipelineSummary(
    @Json(name = "total_eligible") val totalEligible: Int = 0,
    @Json(name = "total_approved") val totalApproved: Int = 0,
    @Json(name = "pending_approval") val pendingApproval: Int = 0,
    @Json(name = "needs_reinforcement") val needsReinforcement: Int = 0,
)
