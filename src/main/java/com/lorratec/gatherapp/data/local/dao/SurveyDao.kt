/*
 * Room access to cached survey definitions, read all as a Flow ordered by id or singly by id,
 * replaced on insert and cleared.
 */
package com.lorratec.gatherapp.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorratec.gatherapp.data.local.entity.LocalSurveyEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface SurveyDao {

    @Query("SELECT * FROM surveys ORDER BY id ASC")
    fun getAllSurveys(): Flow<List<LocalSurveyEntity>>

    /**
     * Returns null when no survey has this id.
     */
    @Query("SELECT * FROM surveys WHERE id = :id")
    suspend fun getSurveyById(id: Long): LocalSurveyEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSurvey(survey: LocalSurveyEntity)

    /**
     * Rows with an existing id are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSurveys(surveys: List<LocalSurveyEntity>)

    @Query("DELETE FROM surveys")
    suspend fun clearAll()
}
