/*
 * Holds one user as Moshi decodes it from snake_case JSON keys.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only id, username, fullName and role must be present; every nullable field falls back to null
 * when its key is missing.
 */
@JsonClass(generateAdapter = true)
data class User(
    val id: Long,
    val username: String,
    @Json(name = "full_name") val fullName: String,
    val role: String,
    @Json(name = "participant_code") val participantCode: String? = null,
    @Json(name = "wereda_kebele") val weredaKebele: String? = null,
    val gender: String? = null,
    @Json(name = "experience_years") val experienceYears: Float? = null
)
