/*
 * Room database with three tables, each reached through its own DAO, built once per process
 * through getDatabase. Callers obtain the DAOs from the single instance, so all queries share one
 * connection pool and one file.
 */
package com.lorratec.gatherapp.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.lorratec.gatherapp.data.local.dao.CompletedSubmissionDao
import com.lorratec.gatherapp.data.local.dao.PendingSubmissionDao
import com.lorratec.gatherapp.data.local.dao.SurveyDao
import com.lorratec.gatherapp.data.local.entity.CompletedSubmissionEntity
import com.lorratec.gatherapp.data.local.entity.LocalSurveyEntity
import com.lorratec.gatherapp.data.local.entity.PendingSubmissionEntity

/**
 * With exportSchema false, no schema JSON is written for migrations.
 */
@Database(
    entities = [LocalSurveyEntity::class, PendingSubmissionEntity::class, CompletedSubmissionEntity::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun surveyDao(): SurveyDao
    abstract fun pendingSubmissionDao(): PendingSubmissionDao
    abstract fun completedSubmissionDao(): CompletedSubmissionDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked locking: the volatile read skips the lock once built, and the check
            // inside it keeps a second first caller from building another instance.
            return INSTANCE ?: synchronized(this) {
                // This return leaves getDatabase directly, because synchronized is inline.
                INSTANCE?.let { return it }
                // The application context is used so the singleton does not hold an Activity
                // alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "crvs_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
