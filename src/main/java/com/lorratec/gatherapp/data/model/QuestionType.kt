/*
 * Lists the question kinds that Question.type decodes from, each JSON name matching its constant
 * exactly.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json

enum class QuestionType {
    @Json(name = "SINGLE_CHOICE") SINGLE_CHOICE,
    @Json(name = "RATING_SCALE") RATING_SCALE,
    @Json(name = "TEXT_OPEN") TEXT_OPEN,
    @Json(name = "DEMOGRAPHIC") DEMOGRAPHIC,
}
