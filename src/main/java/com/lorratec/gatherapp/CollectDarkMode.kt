/*
 * Copies each emitted dark-mode preference into Compose state; collectLatest keeps suspending
 * while the flow is active, so run it in a coroutine scope.
 */
package com.lorratec.gatherapp

import androidx.compose.runtime.MutableState
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import kotlinx.coroutines.flow.collectLatest

suspend fun collectDarkMode(
    themeManager: ThemePreferenceManager,
    isDarkMode: MutableState<Boolean>
) {
    themeManager.isDarkModeFlow.collectLatest { isDark ->
        isDarkMode.value = isDark
    }
}
