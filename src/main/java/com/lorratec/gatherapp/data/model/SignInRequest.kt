package com.lorratec.gatherapp.data.model

import com.squareup.moshi.JsonClass

/**
 * Body of POST auth/signin.
 */
@JsonClass(generateAdapter = true)
data class SignInRequest(
    val username: String,
    val password: String,
)
