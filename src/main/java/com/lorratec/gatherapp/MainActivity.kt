/*
 * Hosts the app's shared QuestionnaireViewModel and starts the Compose UI. On creation it gets the
 * preference-manager singletons, hands the auth, language and region managers to the view model to
 * observe, and then sets MainContent with the theme, auth and language managers.
 */
package com.lorratec.gatherapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.lorratec.gatherapp.data.preferences.AuthPreferenceManager
import com.lorratec.gatherapp.data.preferences.LanguagePreferenceManager
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.preferences.ThemePreferenceManager
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

class MainActivity : ComponentActivity() {

    /**
     * The viewModels delegate scopes this to the activity and builds it with the factory, so
     * destinations reach this one instance through activity.viewModel.
     */
    val viewModel: QuestionnaireViewModel by viewModels {
        questionnaireViewModelFactory(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themePrefs = ThemePreferenceManager.getInstance(this)
        val authPrefs = AuthPreferenceManager.getInstance(this)
        val langPrefs = LanguagePreferenceManager.getInstance(this)
        val regionPrefs = RegionPreferenceManager.getInstance(this)

        viewModel.observeAuth(authPrefs)
        viewModel.observeLanguage(langPrefs)
        viewModel.observeRegion(regionPrefs)
        setContent {
            MainContent(themePrefs, this, authPrefs, langPrefs)
        }
    }
}
