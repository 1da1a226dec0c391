/*
 * Room access to the local submission queue. Rows are inserted unsynced, read oldest first,
 * flagged through markAsSynced, and removed afterward by clearSynced.
 */
package com.lorratec.gatherapp.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lorratec.gatherapp.data.local.entity.PendingSubmissionEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PendingSubmissionDao {

    /**
     * Returns the new row id, which is the generated localId when the entity carries 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubmission(submission: PendingSubmissionEntity): Long

    /**
     * Room stores Boolean as an integer, so isSynced = 0 selects unsynced rows, ordered oldest
     * first.
     */
    @Query("SELECT * FROM pending_submissions WHERE isSynced = 0 ORDER BY timestamp ASC")
    fun getUnsyncedSubmissions(): Flow<List<PendingSubmissionEntity>>

    @Query("SELECT * FROM pending_submissions WHERE isSynced = 0 ORDER BY timestamp ASC")
    suspend fun getUnsyncedSubmissionsList(): List<PendingSubmissionEntity>

    /**
     * The count Flow re-emits whenever the table changes.
     */
    @Query("SELECT COUNT(*) FROM pending_submissions WHERE isSynced = 0")
    fun getPendingCountFlow(): Flow<Int>

    /**
     * Changes only the flag, and a localId with no row updates nothing.
     */
    @Query("UPDATE pending_submissions SET isSynced = 1 WHERE localId = :localId")
    suspend fun markAsSynced(localId: Long)

    @Update
    suspend fun updateSubmission(submission: PendingSubmissionEntity)

    /**
     * Only synced rows are deleted, so rows still waiting stay queued.
     */
    @Query("DELETE FROM pending_submissions WHERE isSynced = 1")
    suspend fun clearSynced()
}
