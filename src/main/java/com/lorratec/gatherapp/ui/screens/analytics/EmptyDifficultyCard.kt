/*
 * Shows a placeholder card, in Amharic or English according to isAmharic, whose text says there
 * are no item difficulty alerts.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyDifficultyCard(
    private val isAmharic: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // The title and body both take their language from isAmharic alone.
        EmptyStateCard(
            if (isAmharic) "ምንም የታገዘ የጥያቄ ምርመራ የለም" else "No item difficulty alerts",
            if (isAmharic) "ሁሉም ጥያቄዎች አጥጋቢ የብቃት ደረጃ አሳይተዋል" else "Questions meet the baseline mastery threshold"
        )
    }
}
