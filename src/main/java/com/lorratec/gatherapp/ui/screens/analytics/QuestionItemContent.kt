/*
 * Draws one question row of a lazy list: the index picks an entry from items, which is shown as a
 * QuestionAccuracyCard with the language and theme flags.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.QuestionAccuracyItem

class QuestionItemContent(
    private val items: List<Any?>,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items is typed List<Any?>, so this cast fails at runtime on a null entry or on any other
        // type.
        val item = items.get(index) as QuestionAccuracyItem
        QuestionAccuracyCard(
          item,
          isAmharic,
          isDarkMode
        )
    }
}
