package com.lorratec.gatherapp.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row queuing one submission for sync, tracking attempts and the last error.
 */
@Entity(tableName = "pending_submissions")
data class PendingSubmissionEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val surveyId: Long,
    val participantCode: String,
    val testType: String,
    val payloadJson: String,         // submission payload serialized as JSON
    val timestamp: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val syncAttempts: Int = 0,
    val lastError: String? = null
)
