/*
 * Describes a participant read from JSON, with snake_case keys renamed through @Json.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only participantCode is non-null without a default, so a missing code fails parsing while the
 * other fields become null.
 */
@JsonClass(generateAdapter = true)
data class Participant(
    @Json(name = "participant_code") val participantCode: String,
    @Json(name = "wereda_kebele") val weredaKebele: String? = null,
    val role: String? = null,
    val gender: String? = null,
    @Json(name = "experience_years") val experienceYears: Float? = null,
)
