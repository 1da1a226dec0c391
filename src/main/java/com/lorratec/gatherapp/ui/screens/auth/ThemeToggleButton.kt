/*
 * An icon button that asks to flip between light and dark theme. It shows the target mode: a sun
 * while dark and a moon while light.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import com.lorratec.gatherapp.ui.theme.AccentAmber
import com.lorratec.gatherapp.ui.theme.PrimaryIndigo

class ThemeToggleButton(
    private val onToggleTheme: (Boolean) -> Unit,
    private val isDarkMode: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // isDarkMode is fixed when the button is built, so a tap sends the opposite value. For
        // example, a button built with false sends true, and it must be rebuilt to change its
        // icon.
        IconButton(onClick = { onToggleTheme(!isDarkMode) }) {
            Icon(imageVector = if (isDarkMode) Icons.Default.LightMode else Icons.Default.DarkMode, contentDescription = "Theme", tint = if (isDarkMode) AccentAmber else PrimaryIndigo)
        }
    }
}
