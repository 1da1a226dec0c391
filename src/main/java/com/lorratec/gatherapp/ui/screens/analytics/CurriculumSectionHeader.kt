/*
 * Renders a lazy-list section header whose title and subtitle switch between Amharic and English
 * text according to isAmharic.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CurriculumSectionHeader(
    private val isAmharic: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // Both strings follow the same flag, so the title and subtitle never mix languages.
        SectionHeader(
            if (isAmharic) "የስልጠና ክፍሎች የብቃት ደረጃ" else "Curriculum Section Competency",
            if (isAmharic) "የቅድመና ድህረ ፈተና ንፅፅር በየክፍሉ" else "Pre vs. Post test comparative mastery by section"
        )
    }
}
