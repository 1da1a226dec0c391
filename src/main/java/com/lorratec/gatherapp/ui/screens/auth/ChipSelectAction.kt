/*
 * A click handler that writes its chip string into the shared kebele state whenever it runs.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.runtime.MutableState

class ChipSelectAction(
    private val chip: String,
    private val kebeleState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        kebeleState.value = chip
    }
}
