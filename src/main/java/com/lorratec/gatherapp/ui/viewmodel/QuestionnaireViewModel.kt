package com.lorratec.gatherapp.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class QuestionnaireViewModel : ViewModel() {

    fun observeAuth(authManager: AuthPreferenceManager) {
        viewModelScope.launch {
            // collectLatest keeps the network client's token in step with every stored token
            // change for as long as the view model lives.
            authManager.tokenFlow.collectLatest { token ->
                NetworkClient.setAuthToken(token)
            }
        }
        viewModelScope.launch {
            authManager.currentUserFlow.collectLatest { user -> _currentUser.value = user }
        }
    }

    fun observeLanguage(langManager: LanguagePreferenceManager) {
        viewModelScope.launch {
            // Each language change rewrites isAmharic first, then reloads the survey in that
            // language; with no survey loaded yet, survey id 1 is used.
            langManager.isAmharicFlow().collectLatest { isAm ->
                _uiState.value = _uiState.value.copy(isAmharic = isAm)
                // Reload the current survey (or the default one) in the selected language
                loadSurvey(_uiState.value.survey?.id ?: 1L, isAm)
            }
        }
    }

    fun observeRegion(regionManager: RegionPreferenceManager) {
        viewModelScope.launch {
            // Only regionConfig changes here; the rest of the UI state is carried over by copy.
            regionManager.regionConfigFlow.collectLatest { config ->
                _uiState.value = _uiState.value.copy(regionConfig = config)
            }
        }
    }

    fun setDarkMode(themeManager: ThemePreferenceManager, isDark: Boolean) {
        // The write runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch {
            themeManager.setDarkMode(isDark)
        }
    }

}
