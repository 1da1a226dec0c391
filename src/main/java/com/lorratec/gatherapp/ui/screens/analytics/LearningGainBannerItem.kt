/*
 * Forwards the whole analytics summary, with the language and theme flags, to LearningGainBanner
 * as one lazy-list row.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.AnalyticsSummary

internal class LearningGainBannerItem(
    private val analytics: AnalyticsSummary,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // The banner receives the entire summary object, not just one of its fields.
        LearningGainBanner(analytics, isAmharic, isDarkMode)
    }
}
