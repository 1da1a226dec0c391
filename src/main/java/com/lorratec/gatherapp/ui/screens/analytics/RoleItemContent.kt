/*
 * Renders one role row by index: the entry at that position in items becomes a RolePerformanceCard
 * that receives both display flags unchanged.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.model.RoleBreakdownItem

class RoleItemContent(
    private val items: List<Any?>,
    private val isAmharic: Boolean,
    private val isDarkMode: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Only a RoleBreakdownItem passes this cast; a null entry or any other type fails at
        // runtime.
        val item = items.get(index) as RoleBreakdownItem
        RolePerformanceCard(
          item,
          isAmharic,
          isDarkMode
        )
    }
}
