package com.lorratec.gatherapp.ui.screens.certificate

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissApproveButton(showApproveDialog: MutableState<Boolean>) {
    // Clicking only clears the shared flag, which closes the approve dialog without approving
    // anything.
    TextButton(
        onClick = { showApproveDialog.value = false },
        content = ComposableSingletonsCertificateScreenKt.lambda2,
    )
}
