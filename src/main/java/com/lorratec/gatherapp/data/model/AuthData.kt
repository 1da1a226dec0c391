/*
 * Pairs a User with a token string, both required when parsed from JSON.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthData(
    val user: User,
    val token: String,
)
