/*
 * Application subclass holding a global instance and lazily building one Room database and the
 * repository that wraps it on first access.
 */
package com.lorratec.gatherapp

import android.app.Application

import com.lorratec.gatherapp.data.local.AppDatabase
import com.lorratec.gatherapp.data.repository.SurveyRepository

class LorratecApplication : Application() {

    /**
     * Lazy, so the database is opened only on first use, through the shared AppDatabase singleton.
     */
    val database: AppDatabase by lazy { AppDatabase.getDatabase(this) }
    val repository: SurveyRepository by lazy { SurveyRepository(database) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: LorratecApplication
            private set
    }
}
