/*
 * Draws the small text inside a selectable chip, as a parameterless composable object that can be
 * passed as a chip's label slot.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.ui.theme.PrimaryIndigo
import com.lorratec.gatherapp.ui.theme.TextMuted

class ChipLabel(
    private val isSelected: Boolean,
    private val chip: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Selection changes only the colour: indigo when selected, muted otherwise; padding, size
        // and weight stay the same in both cases.
        Text(text = chip, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = if (isSelected) PrimaryIndigo else TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}
