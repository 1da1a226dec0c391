/*
 * Shows the certificate for one submission. On entry it fetches the certificate through the view
 * model's API service. Depending on what that fetch leaves in local state, it shows a spinner, the
 * certificate document, an awaiting-approval panel or an error text. Several state holders are
 * created as MutableState objects and passed, not their values, to the top-level helpers
 * downloadCertPdf, doApprove and doReject, so those helpers can write results back into this
 * screen. Approve and reject go through confirmation dialogs, and only users whose role is ADMIN
 * or USER_MANAGER see the buttons that open them.
 */
package com.lorratec.gatherapp.ui.screens.certificate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.bgPrimary
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.CancellationException
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material3.OutlinedButton
import com.lorratec.gatherapp.ui.theme.AccentEmerald
import com.lorratec.gatherapp.ui.theme.TextMuted
import com.lorratec.gatherapp.ui.theme.TextWhite

// Certificate colour palette
private val CertBlue      = Color(0xFF00529C)
/**
 * CertBlueDark and CertBlue form the header's left-to-right gradient.
 */
private val CertBlueDark  = Color(0xFF003D7A)
private val CertBlueLight = Color(0xFF0284C7)
/**
 * CertGold tints the verified badge at the right end of the header.
 */
private val CertGold      = Color(0xFFD4A017)
private val CertText      = Color(0xFF0A1628)

// ============================================================================
// Main Screen
// ============================================================================
@Composable
fun CertificateScreen(
    submissionId: Long,
    participantCode: String,
    viewModel: QuestionnaireViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Context and scope are captured here so the non-composable helpers called from click handlers
    // can launch work in a scope that is cancelled when this screen leaves composition.
    val context = LocalContext.current
    val scope   = rememberCoroutineScope()
    // The State object is kept as well as the delegated value because doApprove and doReject
    // receive the holder itself; currentUser reads the same value for the role check.
    val currentUserState = viewModel.currentUser.collectAsState()
    val currentUser by currentUserState
    val uiState by viewModel.uiState.collectAsState()
    val regionConfig = uiState.regionConfig

    var isLoading       by remember { mutableStateOf(true) }
    // Each holder is declared first and delegated second, so the UI reads a plain variable while
    // the helpers get the holder and can update it.
    val certDataState   = remember { mutableStateOf<Map<String, Any>?>(null) }
    var certData        by certDataState
    val errorMsgState   = remember { mutableStateOf<String?>(null) }
    var errorMsg        by errorMsgState
    val isActingState   = remember { mutableStateOf(false) }
    val isActing        by isActingState
    val isExportingState = remember { mutableStateOf(false) }
    val isExporting     by isExportingState
    var showApproveDialog by remember { mutableStateOf(false) }
    var showRejectDialog  by remember { mutableStateOf(false) }

    // A null user gives false, because a null role never equals either string, so no approve or
    // reject buttons are shown.
    val canAct = currentUser?.role == "ADMIN" || currentUser?.role == "USER_MANAGER"

    // Keyed on submissionId, so the block runs on first composition and runs again, cancelling the
    // earlier run, whenever a different id arrives.
    LaunchedEffect(submissionId) {
        isLoading = true; errorMsg = null
        try {
            val resp = viewModel.apiService.getCertificate(submissionId)
            // Success needs both a 2xx status and a non-null body. The certificate is the body's
            // "data" entry, and a missing or non-map entry leaves certData null.
            if (resp.isSuccessful && resp.body() != null) {
                @Suppress("UNCHECKED_CAST")
                certData = resp.body()!!["data"] as? Map<String, Any>
            } else if (resp.code() == 404) {
                // A missing certificate is not an error: the submission can still be approved
                errorMsg = "NO_CERT"
            } else {
                // Any other status is shown by its code, so a 500 response displays "Error: HTTP
                // 500".
                errorMsg = "HTTP ${resp.code()}"
            }
        } catch (e: CancellationException) {
            // Rethrowing lets the coroutine stop when the key changes or the screen leaves.
            // Without it the generic catch below would record the cancellation as an error
            // message.
            throw e
        } catch (e: Exception) { errorMsg = e.message }
        // Reached on every path but cancellation, so the spinner never stays on and a cancelled
        // load leaves the new one's state alone.
        isLoading = false
    }

    // The body sits below the gradient header, and the system bar paddings keep both clear of the
    // status and navigation bars.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(bgPrimary)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(CertBlueDark, CertBlue)))
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back",
                    tint = Color.White, modifier = Modifier.size(20.dp))
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the title column all the width left over, pushing the badge to the
            // row's right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("Certificate of Competency", fontSize = 18.sp,
                    fontWeight = FontWeight.Bold, color = Color.White)
                Text("\u12e8\u1265\u1243\u1275 \u121d\u1235\u12ad\u122d \u12c8\u1228\u1240\u1275 \u00b7 CRVS Agency", fontSize = 11.sp,
                    color = Color.White.copy(0.8f))
            }
            Icon(Icons.Default.Verified, contentDescription = null,
                tint = CertGold, modifier = Modifier.size(28.dp))
        }

        when {
            // Branch order sets priority. Loading comes first, then a loaded certificate, then the
            // NO_CERT marker; every other case, including a null errorMsg, falls through to the
            // error text.
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CertBlue)
            }
            // The download lambda passes the holders rather than snapshots, so the helper reads
            // the current certificate and can switch the exporting flag that CertDoc receives.
            certData != null -> CertDoc(
                map = certData!!,
                authority = regionConfig.agencyName,
                place      = regionConfig.place,
                isExporting = isExporting,
                onDownload = { downloadCertPdf(scope, certDataState, isExportingState, context, regionConfig) }
            )
            // NO_CERT is only set by the 404 branch of the load. The buttons appear only when
            // canAct is true and are disabled while isActing is true.
            errorMsg == "NO_CERT" -> NoCertState(
                submissionId = submissionId, participantCode = participantCode,
                showButtons = canAct, isBusy = isActing,
                onPrimary = { showApproveDialog = true },
                onSecondary = { showRejectDialog  = true }
            )
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Error: $errorMsg", modifier = Modifier.padding(24.dp), color = textMuted,
                    textAlign = TextAlign.Center)
            }
        }
    }

    // The dialog closes itself before doApprove runs, so it cannot start a second call. doApprove
    // also receives the certificate and error holders, which lets it change which body branch is
    // shown.
    if (showApproveDialog) AlertDialog(
        onDismissRequest = { showApproveDialog = false },
        confirmButton = {
            Button(onClick = {
                showApproveDialog = false
                doApprove(scope, viewModel, submissionId, context,
                    isActingState, currentUserState, certDataState, errorMsgState)
            }, colors = ButtonDefaults.buttonColors(containerColor = accentEmerald)) {
                Icon(Icons.Default.Verified, null, Modifier.size(14.dp)); Spacer(Modifier.width(5.dp)); Text("Yes, Approve")
            }
        },
        dismissButton = { TextButton(onClick = { showApproveDialog = false }) { Text("Cancel") } },
        title = { Text("Approve & Issue Certificate?") },
        text  = { Text("Approve submission #$submissionId for \"$participantCode\" and issue an official certificate?", color = textMuted) },
        containerColor = bgCard
    )

    // Unlike approve, doReject receives onBack but not the certificate or error holders, so it
    // cannot change the body branch directly.
    if (showRejectDialog) AlertDialog(
        onDismissRequest = { showRejectDialog = false },
        confirmButton = {
            Button(onClick = {
                showRejectDialog = false
                doReject(scope, viewModel, submissionId, context, onBack,
                    isActingState, currentUserState)
            }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444))) {
                Icon(Icons.Default.Cancel, null, Modifier.size(14.dp)); Spacer(Modifier.width(5.dp)); Text("Yes, Reject")
            }
        },
        dismissButton = { TextButton(onClick = { showRejectDialog = false }) { Text("Cancel") } },
        title = { Text("Reject Submission?") },
        text  = { Text("Reject submission #$submissionId? No certificate will be issued.", color = textMuted) },
        containerColor = bgCard
    )
}

// ── Certificate info box ────────────────────────────────────────────────────

@Composable
internal fun CertInfoBox(label: String, value: String, modifier: Modifier = Modifier) {
    // Draws a small label over a bold value on a faint rounded background. The literal colours are
    // the same values as CertBlueDark and CertBlueLight, with 6% alpha on the background.
    Column(
        modifier            = modifier
            .background(Color(0xFF003D7A).copy(alpha = 0.06f), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // At 6sp and 8.5sp the text is much smaller than the rest of the screen.
        Text(label, color = Color(0xFF0284C7), fontSize = 6.sp, fontWeight = FontWeight.Bold)
        Text(value, color = Color(0xFF003D7A), fontSize = 8.5.sp, fontWeight = FontWeight.Bold,
            lineHeight = 11.sp)
    }
}

// ── No-certificate state (awaiting approval) ──────────────────────────────

@Composable
private fun NoCertState(
    submissionId:    Long,
    participantCode: String,
    showButtons:     Boolean,
    isBusy:          Boolean,
    onPrimary:       () -> Unit,
    onSecondary:     () -> Unit
) {
    // Centred column with an icon, a heading and an explanation. The two action buttons are added
    // only when showButtons is true.
    Column(
        modifier            = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector        = Icons.Default.HourglassTop,
            contentDescription = null,
            modifier           = Modifier.size(72.dp),
            tint               = Color(0xFFF59E0B)
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Awaiting Manager Approval",
            color      = TextWhite,
            fontSize   = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign  = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        // The 50% threshold appears only in this text; nothing in this composable reads or checks
        // a score.
        Text(
            text      = "Submission #$submissionId for \"$participantCode\" is pending review.\n\n" +
                        "If the score is ≥ 50%, a manager can approve it to issue an official certificate.",
            color     = TextMuted,
            fontSize  = 13.sp,
            textAlign = TextAlign.Center
        )
        if (showButtons) {
            Spacer(Modifier.height(28.dp))
            // Both buttons share isBusy, so while one action is in flight neither button can start
            // another.
            Button(
                onClick  = onPrimary,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !isBusy,
                shape    = RoundedCornerShape(10.dp),
                colors   = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
            ) { Text("Generate Certificate") }
            Spacer(Modifier.height(8.dp))
            // In CertificateScreen, onSecondary is wired to open the reject confirmation dialog.
            OutlinedButton(
                onClick  = onSecondary,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !isBusy,
                shape    = RoundedCornerShape(10.dp),
                border   = BorderStroke(1.dp, Color(0xFFEF4444))
            ) { Text("View Audit Trail") }
        }
    }
}
