/*
 * Renders one facility's average score as a single bold percentage label, coloured emerald or
 * amber depending on whether the score reaches 60.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.data.model.FacilityBreakdownItem
import com.lorratec.gatherapp.ui.theme.accentAmber
import com.lorratec.gatherapp.ui.theme.accentEmerald

@Composable
internal fun FacilityPerformanceItemContent(item: FacilityBreakdownItem) {
    // Formats to one decimal with the default locale, e.g. 72.46 becomes "72.5%".
    val pctText = "%.1f".format(item.avgScorePct) + "%"
    // Tests the unrounded value with an inclusive threshold, so 60.0 is emerald while 59.96 shows
    // "60.0%" in amber.
    val pctColor = if (item.avgScorePct >= 60f) accentEmerald else accentAmber
    Text(
        pctText,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = pctColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.ExtraBold,
    )
}
