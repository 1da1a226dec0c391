/*
 * Draws one section row of a lazy list: the indexed entry in items is shown as a
 * SectionCompetencyDetailCard using the language and theme flags.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.SectionBreakdownItem

class SectionItemContent(
    private val items: List<Any?>,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items, a null entry or an entry that is not a SectionBreakdownItem
        // fails here.
        val item = items.get(index) as SectionBreakdownItem
        SectionCompetencyDetailCard(
          item,
          isAmharic,
          isDarkMode
        )
    }
}
