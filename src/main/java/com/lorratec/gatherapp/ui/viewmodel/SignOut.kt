/*
 * Signs the user out by clearing the stored session and the view model's user and assessment
 * state.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager

// Auth — sign out
suspend fun signOut(authManager: AuthPreferenceManager, model: QuestionnaireViewModel, onComplete: () -> Unit) {
    authManager.clearUserSession()
    model._currentUser.value = null
    model.resetAssessment()
    // Called only after the session and user are cleared.
    onComplete()
}
