/*
 * Draws the learning-gain figure as bold white text, formatting the delta as a one-decimal
 * percentage and adding a plus sign when the caller flags it positive.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Learning Gain Banner ──────────────────────────────────────────────────────

@Composable
internal fun LearningGainBannerContent(delta: Float, isPositive: Boolean) {
    // Only a "+" is prepended; a minus comes from the formatter itself, e.g. 3.14 with isPositive
    // gives "+3.1%", and -2.0 without it gives "-2.0%".
    val s = if (isPositive) "+${"%.1f%%".format(delta)}" else "%.1f%%".format(delta)
    Text(
        s,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.ExtraBold,
    )
}
