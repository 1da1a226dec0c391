/*
 * Persists the signed-in user's session (login flag, token and profile fields) in a Preferences
 * DataStore and exposes it as flows. getInstance hands out one shared manager built on the
 * application context. saveUserSession writes every field in a single edit, currentUserFlow and
 * tokenFlow re-emit whenever the store changes, and clearUserSession wipes all keys so both flows
 * then yield null.
 */
package com.lorratec.gatherapp.data.preferences

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.lorratec.gatherapp.data.model.User

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate yields one DataStore per process for this file name, shared by every manager
 * instance.
 */
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "lorratec_auth")

class AuthPreferenceManager(private val context: Context) {

    companion object {
        @Volatile private var INSTANCE: AuthPreferenceManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * inside synchronized stops two racing threads from each building a manager. The
         * application context is kept so no Activity is retained.
         */
        fun getInstance(context: Context): AuthPreferenceManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AuthPreferenceManager(context.applicationContext).also { INSTANCE = it }
            }
        }

        private val KEY_IS_LOGGED_IN       = booleanPreferencesKey("is_logged_in")
        private val KEY_TOKEN              = stringPreferencesKey("auth_token")
        private val KEY_USER_ID            = longPreferencesKey("user_id")
        private val KEY_USERNAME           = stringPreferencesKey("username")
        private val KEY_FULL_NAME          = stringPreferencesKey("full_name")
        private val KEY_ROLE               = stringPreferencesKey("role")
        private val KEY_PARTICIPANT_CODE   = stringPreferencesKey("participant_code")
        private val KEY_WEREDA_KEBELE      = stringPreferencesKey("wereda_kebele")
        private val KEY_GENDER             = stringPreferencesKey("gender")
        private val KEY_EXPERIENCE_YEARS   = floatPreferencesKey("experience_years")
    }

    // Yields null unless the login flag is stored as true; missing fields fall back to 0, empty
    // strings or the EXAMINEE role.
    val currentUserFlow: Flow<User?> = context.authDataStore.data.map { prefs ->
        val isLoggedIn = prefs[KEY_IS_LOGGED_IN] ?: false
        if (!isLoggedIn) return@map null

        User(
            id              = prefs[KEY_USER_ID]      ?: 0L,
            username        = prefs[KEY_USERNAME]     ?: "",
            fullName        = prefs[KEY_FULL_NAME]    ?: "",
            role            = prefs[KEY_ROLE]         ?: "EXAMINEE",
            participantCode = prefs[KEY_PARTICIPANT_CODE],
            weredaKebele    = prefs[KEY_WEREDA_KEBELE],
            gender          = prefs[KEY_GENDER],
            experienceYears = prefs[KEY_EXPERIENCE_YEARS]
        )
    }

    // Emits the stored auth token, or null when none is saved
    val tokenFlow: Flow<String?> = context.authDataStore.data.map { prefs ->
        prefs[KEY_TOKEN]
    }

    // The edit block is applied as one transaction, so collectors never see a half-written
    // session.
    suspend fun saveUserSession(user: User, token: String) {
        context.authDataStore.edit { prefs ->
            prefs[KEY_IS_LOGGED_IN]     = true
            prefs[KEY_TOKEN]            = token
            prefs[KEY_USER_ID]          = user.id
            prefs[KEY_USERNAME]         = user.username
            prefs[KEY_FULL_NAME]        = user.fullName
            prefs[KEY_ROLE]             = user.role
            // Assignment inside let returns Unit, which is non-null, so remove runs only when the
            // field is null, clearing any value left by a previous user.
            user.participantCode?.let { prefs[KEY_PARTICIPANT_CODE] = it }
                ?: prefs.remove(KEY_PARTICIPANT_CODE)
            user.weredaKebele?.let    { prefs[KEY_WEREDA_KEBELE]    = it }
                ?: prefs.remove(KEY_WEREDA_KEBELE)
            user.gender?.let          { prefs[KEY_GENDER]           = it }
                ?: prefs.remove(KEY_GENDER)
            user.experienceYears?.let { prefs[KEY_EXPERIENCE_YEARS] = it }
                ?: prefs.remove(KEY_EXPERIENCE_YEARS)
        }
    }

    // Removes the token as well, so tokenFlow also emits null.
    suspend fun clearUserSession() {
        context.authDataStore.edit { it.clear() }
    }
}
