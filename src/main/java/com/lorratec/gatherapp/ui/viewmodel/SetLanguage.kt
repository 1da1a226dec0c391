/*
 * Stores the user's language choice, Amharic or not, through the preference manager.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager

// Language
suspend fun setLanguage(manager: LanguagePreferenceManager, amharic: Boolean) {
    manager.setAmharic(amharic)
}
