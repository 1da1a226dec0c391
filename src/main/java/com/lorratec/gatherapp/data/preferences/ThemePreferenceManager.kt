/*
 * Stores the dark-mode choice as one boolean in the shared "settings" DataStore and exposes it as
 * a Flow that defaults to dark.
 */
package com.lorratec.gatherapp.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps a single DataStore per process for this file name, and
 * both preference managers read and write through it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class ThemePreferenceManager(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: ThemePreferenceManager? = null

        fun getInstance(context: Context): ThemePreferenceManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ThemePreferenceManager(context.applicationContext).also { INSTANCE = it }
            }
        }

        private val DARK_MODE_KEY = booleanPreferencesKey("is_dark_mode")
    }

    val isDarkModeFlow: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            // Default to true (Dark Mode)
            preferences[DARK_MODE_KEY] ?: true
        }

    // The edit is atomic. isDarkModeFlow emits the new value once the write completes, and the
    // region flow also re-emits because it reads the same file.
    suspend fun setDarkMode(isDark: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[DARK_MODE_KEY] = isDark
        }
    }
}
