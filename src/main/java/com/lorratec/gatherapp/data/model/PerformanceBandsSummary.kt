/*
 * Holds counts for four performance bands, parsed from JSON.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The keys strong and satisfactory match their property names directly, and any absent key
 * defaults to 0.
 */
@JsonClass(generateAdapter = true)
data class PerformanceBandsSummary(
    val strong: Int = 0,
    val satisfactory: Int = 0,
    @Json(name = "needs_reinforcement") val needsReinforcement: Int = 0,
    @Json(name = "needs_intensive_support") val needsIntensiveSupport: Int = 0,
)
