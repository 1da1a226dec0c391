/*
 * Room row for a finished submission with its scores and band, keyed by an id supplied by the
 * caller.
 */
package com.lorratec.gatherapp.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "completed_submissions")
data class CompletedSubmissionEntity(
    @PrimaryKey val id: Long,
    val participantCode: String,
    val weredaKebele: String?,
    val role: String?,
    val testType: String,
    val totalScore: Float,
    val maxScore: Float,
    val scorePercentage: Float,
    val performanceBand: String,
    val submittedAt: String
)
