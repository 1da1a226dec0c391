/*
 * Renders the question difficulty section header, choosing an Amharic or English title and
 * subtitle according to isAmharic.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class QuestionDifficultyHeader(
    private val isAmharic: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // The 60% figure is literal text in both subtitles, so it must be edited in both languages
        // if the threshold changes.
        SectionHeader(
            if (isAmharic) "የጥያቄዎች ከባድነት እና የክለሳ ማንቂያዎች" else "Question Difficulty & Curriculum Review",
            if (isAmharic) "ከ 60% በታች ትክክለኛ ምላሽ የተሰጠባቸው ጥያቄዎች" else "Questions flagged when post accuracy is below 60%"
        )
    }
}
