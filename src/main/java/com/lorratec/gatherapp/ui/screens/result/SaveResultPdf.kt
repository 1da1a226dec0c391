/*
 * Writes a submission result to a PDF off the main thread, shows the file name in a toast, then
 * tries to open the file in an external viewer through a FileProvider URI. The finally block
 * clears isExporting after every attempt, whether it succeeds or fails.
 */
package com.lorratec.gatherapp.ui.screens.result

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import com.lorratec.gatherapp.util.PdfExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveResultPdf(
    context: Context,
    response: SubmissionResponse,
    uiState: State<QuestionnaireUiState>,
    isExporting: MutableState<Boolean>
) {
    try {
        // withContext returns the file and resumes on the caller's dispatcher for the toasts.
        val file = withContext(Dispatchers.IO) {
            PdfExporter.exportResultPdf(
                context,
                response,
                uiState.value.participant,
                uiState.value.regionConfig.agencyName,
                uiState.value.regionConfig.place
            )
        }
        Toast.makeText(context, "PDF saved: ${file.name}", Toast.LENGTH_LONG).show()
        // The authority must match a declared FileProvider, or getUriForFile throws and the outer
        // catch shows a PDF Error toast.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // A missing viewer is caught here, so the saved file still counts as a success.
        try { context.startActivity(intent) } catch (e: Exception) {
            Toast.makeText(context, "PDF saved to Documents. Install a PDF viewer to open.", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "PDF Error: ${e.message}", Toast.LENGTH_LONG).show()
    } finally { isExporting.value = false }
}
