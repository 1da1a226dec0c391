/*
 * Marks a test as PRE or POST, read from the same uppercase JSON strings.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json

enum class TestType { @Json(name = "PRE") PRE, @Json(name = "POST") POST }
