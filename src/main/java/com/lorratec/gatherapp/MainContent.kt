/*
 * Builds the root of the UI from three stores: the dark mode flag, the language flag and the saved
 * user. Dark mode is held in local state that collectDarkMode receives, and the language is
 * assumed to be Amharic until its flow emits. Until the user flow first emits, only a plain
 * background is drawn. After that, MainActivityContent is built from all three values and invoked
 * inside GatherAppTheme.
 */
package com.lorratec.gatherapp

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.theme.GatherAppTheme
import com.lorratec.gatherapp.ui.theme.bgPrimary
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

/** Builds the activity's view model over the repository that LorratecApplication holds. */
fun questionnaireViewModelFactory(activity: ComponentActivity): ViewModelProvider.Factory = viewModelFactory {
    // The cast requires the activity's application to be a LorratecApplication; with any other
    // Application class, creating the view model throws ClassCastException.
    initializer { QuestionnaireViewModel((activity.application as LorratecApplication).repository) }
}

/**
 * Root of the UI: follows the saved dark mode, the language and the signed-in user, applies the
 * theme and composes the navigation graph once the stored session has been read.
 */
@Composable
fun MainContent(
    themeManager: ThemePreferenceManager,
    activity: MainActivity,
    authManager: AuthPreferenceManager,
    langManager: LanguagePreferenceManager,
) {
    // Starts as true, so the first frames are dark. The same state object goes to
    // MainActivityContent, so anything below that writes it switches the theme here.
    val isDarkMode = remember { mutableStateOf(true) }
    // The effect is keyed on themeManager, so the collection starts once and restarts only when a
    // different manager is passed, not on every recomposition.
    LaunchedEffect(themeManager) { collectDarkMode(themeManager, isDarkMode) }
    val isAmharic = langManager.isAmharicFlow.collectAsState(initial = true)
    val sessionRead = remember { mutableStateOf(false) }
    val currentUser = produceState<User?>(null, authManager) {
        // sessionRead becomes true on the first emission even when that emission is null. This
        // tells a signed-out user apart from a session that has not been read yet.
        authManager.currentUserFlow.collect { value = it; sessionRead.value = true }
    }
    GatherAppTheme(darkTheme = isDarkMode.value) {
        // Drawing only the background while the session is unread stops the screens below from
        // appearing before the saved user is known.
        if (!sessionRead.value) {
            Box(Modifier.fillMaxSize().background(bgPrimary))
        } else {
            MainActivityContent(activity, authManager, themeManager, isAmharic.value, langManager, currentUser, isDarkMode)()
        }
    }
}
