/*
 * Draws the inside of a back button: an arrow icon, a small gap, then a label in Amharic or
 * English depending on the flag given at construction.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class PreviousButtonContent(
    private val isAmharic: Boolean
) {
    @Composable
    fun RowScope.Content() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Previous",
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            if (isAmharic) "ወደ ኋላ" else "Previous",
            fontWeight = FontWeight.SemiBold
        )
    }
}
