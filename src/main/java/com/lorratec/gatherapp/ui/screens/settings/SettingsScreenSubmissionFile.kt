/*
 * Exports one submission record to a PDF file via PdfExporter, passing it the agency name and
 * place read from the current region config; callers must invoke it from a coroutine.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.State
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import com.lorratec.gatherapp.util.PdfExporter
import java.io.File

internal suspend fun exportSubmissionFile(
    context: Context,
    sub: SubmissionRecordItem,
    uiState: State<QuestionnaireUiState>
): File {
    return PdfExporter.exportSingleSubmissionRecordPdf(
        context,
        sub,
        uiState.value.regionConfig.agencyName,
        uiState.value.regionConfig.place
    )
}
