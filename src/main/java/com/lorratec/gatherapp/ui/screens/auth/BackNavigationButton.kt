/*
 * Wraps a back-arrow icon button as a parameterless composable object, so a screen can pass it
 * into a slot; each tap runs the given navigation callback.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class BackNavigationButton(
    private val onNavigateToSignIn: () -> Unit,
    private val textColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The button keeps no state of its own, so repeated taps each call the callback.
        IconButton(onClick = onNavigateToSignIn) {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textColor)
        }
    }
}
