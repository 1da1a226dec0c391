/*
 * Renders one lazy-list row that hands the summary's performance bands and total submission count
 * to PerformanceBandsCard, along with the language and theme flags.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.AnalyticsSummary

internal class PerformanceBandsItem(
    private val analytics: AnalyticsSummary,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // totalSubmissions is passed together with the bands, so the card gets an overall count
        // alongside the band data.
        PerformanceBandsCard(analytics.performanceBands, analytics.totalSubmissions, isAmharic, isDarkMode)
    }
}
