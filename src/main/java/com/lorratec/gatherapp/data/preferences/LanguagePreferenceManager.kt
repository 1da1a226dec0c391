/*
 * Stores one Amharic-or-not language flag in a preferences DataStore and exposes it as a Flow.
 * Callers get a single shared instance through getInstance, which holds the application context.
 */
package com.lorratec.gatherapp.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LanguagePreferenceManager(private val context: Context) {

    val isAmharicFlow: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[IS_AMHARIC_KEY] ?: true // Default to Amharic
        }

    suspend fun setAmharic(isAmharic: Boolean) {
        // edit applies the write as one transaction, and collectors of isAmharicFlow then receive
        // the new value.
        context.dataStore.edit { preferences ->
            preferences[IS_AMHARIC_KEY] = isAmharic
        }
    }

    companion object {
        private val IS_AMHARIC_KEY = booleanPreferencesKey("is_amharic")

        @Volatile
        private var INSTANCE: LanguagePreferenceManager? = null

        fun getInstance(context: Context): LanguagePreferenceManager {
            // The volatile read skips the lock once the instance is set. The second check inside
            // synchronized stops two racing threads from each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LanguagePreferenceManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
