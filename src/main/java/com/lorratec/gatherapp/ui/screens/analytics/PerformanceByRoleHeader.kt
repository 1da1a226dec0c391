/*
 * Renders the professional-role section header in Amharic or English, preceded by a fixed 10 dp
 * vertical gap.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PerformanceByRoleHeader(
    private val isAmharic: Boolean
) {
    @Composable
    fun LazyItemScope.Render() {
        // The spacer and the header are emitted in order inside one item, so the gap sits above
        // the header and scrolls with it.
        Spacer(Modifier.height(10.dp))
        SectionHeader(
            if (isAmharic) "የባለሙያዎች የስራ ድርሻ ትንተና" else "Performance by Professional Role",
            if (isAmharic) "የምዝገባ መኮንኖች እና አስተባባሪዎች ውጤት" else "Registrars, Supervisors and Managers breakdown"
        )
    }
}
