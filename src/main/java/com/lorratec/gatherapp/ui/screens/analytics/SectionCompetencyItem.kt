/*
 * Wraps one lazy-list row that feeds the summary's section breakdown to SectionCompetencyOverview,
 * along with the language and theme flags.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.AnalyticsSummary

internal class SectionCompetencyItem(
    private val analytics: AnalyticsSummary,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // Only sectionBreakdown is read from the summary here.
        SectionCompetencyOverview(analytics.sectionBreakdown, isAmharic, isDarkMode)
    }
}
