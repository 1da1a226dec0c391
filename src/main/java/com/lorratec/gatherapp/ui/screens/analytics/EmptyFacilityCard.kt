/*
 * Shows a placeholder card, in Amharic or English according to isAmharic, whose text says there
 * are no facility records yet.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyFacilityCard(
    private val isAmharic: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // The body text says facility aggregations will appear once exams are taken.
        EmptyStateCard(
            if (isAmharic) "ምንም የተመዘገበ ቦታ የለም" else "No facility records yet",
            if (isAmharic) "ፈተናዎች ሲወሰዱ በዚህ ክፍል ይዘረዘራሉ" else "Facility aggregations will appear as exams are taken"
        )
    }
}
