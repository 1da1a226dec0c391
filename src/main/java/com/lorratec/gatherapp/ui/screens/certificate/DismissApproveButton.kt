/*
 * Draws the approve dialog's cancel button, which hides the dialog by writing false into the
 * shared visibility state.
 */
package com.lorratec.gatherapp.ui.screens.certificate

import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissApproveButton(showApproveDialog: MutableState<Boolean>) {
    TextButton(
        onClick = { showApproveDialog.value = false },
        content = ApproveDialogLabels.cancel,
    )
}

/** Label of the approve dialog's dismiss button. */
internal object ApproveDialogLabels {
    /**
     * This takes a RowScope receiver to match TextButton's content slot.
     */
    val cancel: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
