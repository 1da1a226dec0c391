/*
 * Draws the label and forward arrow inside a button row, showing Review on the last question and
 * Next otherwise, with the alternate-language text used when isAm is true.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.NextButtonContent(isLast: Boolean, isAm: Boolean) {
    Text(
        if (isLast) (if(isAm) "ይከልሱ (Review)" else "Review")
        else (if(isAm) "ቀጣይ" else "Next"),
        color = Color.White, fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.width(6.dp))
    // The accessibility description stays "Next" even when the label reads Review.
    Icon(Icons.AutoMirrored.Filled.ArrowForward, "Next", Modifier.size(16.dp))
}
