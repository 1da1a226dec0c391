/*
 * Generic JSON envelope holding a success flag plus nullable data and error fields.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val error: String? = null,
)
