/*
 * Wraps one lazy-list row that passes the summary's certification pipeline data, plus the language
 * and theme flags, to CertificationPipelineCard.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.AnalyticsSummary

internal class CertificationPipelineItem(
    private val analytics: AnalyticsSummary,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) {
    /**
     * Callable only within a LazyItemScope, such as an items block.
     */
    @Composable
    fun LazyItemScope.Render() {
        CertificationPipelineCard(analytics.certificationPipeline, isAmharic, isDarkMode)
    }
}
