/*
 * Forms the sign-up body that Moshi serializes, with account credentials and optional participant
 * details.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Role defaults to EXAMINEE when not given, and each profile field defaults to null.
 */
@JsonClass(generateAdapter = true)
data class SignUpRequest(
    val username: String,
    val password: String,
    @Json(name = "fullName") val fullName: String,
    val role: String = "EXAMINEE",
    @Json(name = "participantCode") val participantCode: String? = null,
    @Json(name = "weredaKebele") val weredaKebele: String? = null,
    val gender: String? = null,
    @Json(name = "experienceYears") val experienceYears: Float? = null
)
