/*
 * Room access to completed submissions, with reads newest first by submittedAt as a one-shot list
 * or as a Flow, plus insert, delete by id and clear.
 */
package com.lorratec.gatherapp.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorratec.gatherapp.data.local.entity.CompletedSubmissionEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CompletedSubmissionDao {
    /**
     * The Flow emits again after any write to this table.
     */
    @Query("SELECT * FROM completed_submissions ORDER BY submittedAt DESC")
    fun getAllFlow(): Flow<List<CompletedSubmissionEntity>>

    @Query("SELECT * FROM completed_submissions ORDER BY submittedAt DESC")
    suspend fun getAll(): List<CompletedSubmissionEntity>

    /**
     * REPLACE means inserting an existing id overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: CompletedSubmissionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<CompletedSubmissionEntity>)

    @Query("DELETE FROM completed_submissions WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Empties the table in one statement without touching other tables.
     */
    @Query("DELETE FROM completed_submissions")
    suspend fun clearAll()
}
