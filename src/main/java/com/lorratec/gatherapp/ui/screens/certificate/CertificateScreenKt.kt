package com.lorratec.gatherapp.ui.screens.certificate

import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Accessors for the certificate screen's remembered state.
private fun isLoading(state: MutableState<Boolean>) = state.value
private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getCertData(state: MutableState<Map<String, Any>?>) = state.value
private fun getErrorMsg(state: MutableState<String?>) = state.value

private fun isActing(state: MutableState<Boolean>) = state.value
private fun setActing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isExporting(state: MutableState<Boolean>) = state.value
private fun setExporting(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isSharing(state: MutableState<Boolean>) = state.value
internal fun setSharing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isDeleting(state: MutableState<Boolean>) = state.value
private fun setDeleting(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun doApprove(
    scope: kotlinx.coroutines.CoroutineScope,
    viewModel: QuestionnaireViewModel,
    submissionId: Long,
    context: android.content.Context,
    actingState: MutableState<Boolean>,
    userState: State<com.lorratec.gatherapp.data.model.User?>,
    certDataState: MutableState<Map<String, Any>?>,
    errorState: MutableState<String?>,
) {
    scope.launch {
        setActing(actingState, true)
        try {
            // The name falls back from full name to username to "Manager".
            val approvedBy = currentUser(userState)?.fullName ?: currentUser(userState)?.username ?: "Manager"
            val resp = viewModel.getApiService().approveSubmission(submissionId, mapOf("approved_by" to approvedBy))
            if (resp.isSuccessful) {
                Toast.makeText(context, "Certificate issued!", Toast.LENGTH_LONG).show()
                // Reload cert data from server
                val certResp = viewModel.getApiService().getCertificate(submissionId)
                // If the reload fails, approval has still succeeded. The previous certificate data
                // and error stay as they were.
                if (certResp.isSuccessful && certResp.body() != null) {
                    val body = certResp.body() as Map<*, *>
                    setCertData(certDataState, body["data"] as? Map<String, Any>)
                    setErrorMsg(errorState, null)
                }
            } else {
                Toast.makeText(context, "Failed to approve", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
        setActing(actingState, false)
    }
}

private fun doReject(
    scope: kotlinx.coroutines.CoroutineScope,
    viewModel: QuestionnaireViewModel,
    submissionId: Long,
    context: android.content.Context,
    onBack: () -> Unit,
    actingState: MutableState<Boolean>,
    userState: State<com.lorratec.gatherapp.data.model.User?>,
) {
    scope.launch {
        setActing(actingState, true)
        try {
            val rejectedBy = currentUser(userState)?.fullName ?: currentUser(userState)?.username ?: "Manager"
            val resp = viewModel.getApiService().rejectSubmission(submissionId, mapOf("rejected_by" to rejectedBy))
            if (resp.isSuccessful) {
                Toast.makeText(context, "Rejected.", Toast.LENGTH_SHORT).show()
                // The screen is left only after a successful rejection. On failure the user stays
                // to retry.
                onBack()
            } else {
                Toast.makeText(context, "Reject failed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
        setActing(actingState, false)
    }
}

private fun downloadCertPdf(
    scope: kotlinx.coroutines.CoroutineScope,
    certDataState: MutableState<Map<String, Any>?>,
    exportingState: MutableState<Boolean>,
    context: android.content.Context,
    region: RegionConfig,
) {
    // The flag is set before launching, on the caller's thread, so a second tap that arrives
    // before the coroutine starts is still rejected. With no certificate data there is nothing to
    // render.
    if (getCertData(certDataState) == null || isExporting(exportingState)) return
    setExporting(exportingState, true)
    scope.launch {
        try {
            // PDF rendering and file writing run on IO. The toasts and activity start resume on
            // the scope's dispatcher.
            val pdfFile = withContext(Dispatchers.IO) {
                createCertificatePdf(context, region, certDataState)
            }
            android.widget.Toast.makeText(context, "PDF saved: ${pdfFile.name}", android.widget.Toast.LENGTH_LONG).show()
            // The authority must match a FileProvider declared for this app. Otherwise
            // getUriForFile throws, and the outer catch reports it as a PDF error.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pdfFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // The read grant lets the external viewer open the content URI. NEW_TASK is needed
                // when the context is not an Activity.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // If no app can view PDFs, the file is already saved, so only its name is shown.
            try { context.startActivity(intent) }
            catch (_: Exception) { android.widget.Toast.makeText(context, "Saved: ${pdfFile.name}", android.widget.Toast.LENGTH_SHORT).show() }
        } catch (e: Exception) {
            android.widget.Toast.makeText(context, "PDF Error: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        } finally { setExporting(exportingState, false) }
    }
}
