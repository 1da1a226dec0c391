/*
 * Room row caching one survey, with bilingual titles and descriptions, scoring limits and its full
 * definition as JSON text.
 */
package com.lorratec.gatherapp.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "surveys")
data class LocalSurveyEntity(
    @PrimaryKey val id: Long,
    val code: String,
    val titleAm: String,
    val titleEn: String,
    val descriptionAm: String?,
    val descriptionEn: String?,
    val totalPoints: Int,
    val passingScore: Int,
    val rawJson: String   // full JSON representation of the survey definition
)
