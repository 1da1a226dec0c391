/*
 * Handles a reviewer's approve and reject actions on a questionnaire submission, exports the
 * issued certificate as a PDF, and draws the certificate on screen. The action helpers run network
 * calls on the caller's coroutine scope and report results only through Toasts and the Compose
 * state holders passed in. The caller owns the shared state: actingState marks an approve or
 * reject in progress, and certDataState holds the certificate map. doApprove refills
 * certDataState, and downloadCertPdf reads it. exportingState blocks a second export, and the
 * caller passes the same flag to CertDoc as isExporting to disable its button.
 */
package com.lorratec.gatherapp.ui.screens.certificate

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.lorratec.gatherapp.R

/**
 * Approves a submission and then fetches its certificate, so the screen can switch to showing it
 * without another load. Failures never throw to the caller; they end as Toasts, and certDataState
 * keeps its old value.
 */
internal fun doApprove(
    scope: CoroutineScope,
    viewModel: QuestionnaireViewModel,
    submissionId: Long,
    context: Context,
    actingState: MutableState<Boolean>,
    userState: State<User?>,
    certDataState: MutableState<Map<String, Any>?>,
    errorState: MutableState<String?>,
) {
    scope.launch {
        // Set inside the coroutine, so the flag goes true one dispatch after the call, not at
        // once.
        actingState.value = true
        try {
            // The approver name falls back from full name to username to the literal "Manager", so
            // the request always carries a non-null name, even with no signed-in user.
            val approvedBy = userState.value?.fullName ?: userState.value?.username ?: "Manager"
            val resp = viewModel.apiService.approveSubmission(submissionId, mapOf("approved_by" to approvedBy))
            if (resp.isSuccessful) {
                Toast.makeText(context, "Certificate issued!", Toast.LENGTH_LONG).show()
                // Reload cert data from server
                val certResp = viewModel.apiService.getCertificate(submissionId)
                if (certResp.isSuccessful && certResp.body() != null) {
                    val body = certResp.body()!!
                    // The as? cast gives null when "data" is missing or is not a JSON object. That
                    // clears any certificate already held, so the view has nothing to draw.
                    certDataState.value = body["data"] as? Map<String, Any>
                    errorState.value = null
                }
            } else {
                Toast.makeText(context, "Failed to approve", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception from either call, such as a network failure, lands here, so the
            // approval may or may not have been recorded on the server.
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
        // Reached after success, after an HTTP failure and after a caught exception, so the busy
        // flag is released on all three paths.
        actingState.value = false
    }
}

/**
 * Rejects a submission and leaves the screen through onBack, but only when the server accepts. On
 * failure the user stays put with the actions enabled again.
 */
internal fun doReject(
    scope: CoroutineScope,
    viewModel: QuestionnaireViewModel,
    submissionId: Long,
    context: Context,
    onBack: () -> Unit,
    actingState: MutableState<Boolean>,
    userState: State<User?>,
) {
    scope.launch {
        actingState.value = true
        try {
            val rejectedBy = userState.value?.fullName ?: userState.value?.username ?: "Manager"
            val resp = viewModel.apiService.rejectSubmission(submissionId, mapOf("rejected_by" to rejectedBy))
            if (resp.isSuccessful) {
                Toast.makeText(context, "Rejected.", Toast.LENGTH_SHORT).show()
                // Called before actingState is reset below, so the reset writes to state that may
                // belong to a screen already left.
                onBack()
            } else {
                Toast.makeText(context, "Reject failed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
        actingState.value = false
    }
}

/**
 * Builds the certificate PDF off the main thread and then tries to open it in an external viewer.
 */
internal fun downloadCertPdf(
    scope: CoroutineScope,
    certDataState: MutableState<Map<String, Any>?>,
    exportingState: MutableState<Boolean>,
    context: Context,
    region: RegionConfig,
) {
    // Returns early when there is no certificate to export, or when an export is already running,
    // so repeated taps start only one job.
    if (certDataState.value == null || exportingState.value) return
    // Set before launch, not inside the coroutine, so a second tap in the same frame already sees
    // true and is turned away by the guard above.
    exportingState.value = true
    scope.launch {
        try {
            // File building and writing run on the IO dispatcher. The Toasts and startActivity
            // that follow run back on the scope's own dispatcher.
            val pdfFile = withContext(Dispatchers.IO) {
                exportCertificateFile(context, region, certDataState)
            }
            Toast.makeText(context, "PDF saved: ${pdfFile.name}", Toast.LENGTH_LONG).show()
            // The authority string must match a FileProvider declared for the app, and the file
            // must sit under one of its configured paths; otherwise getUriForFile throws an
            // IllegalArgumentException, which the outer catch reports as a PDF error.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pdfFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // The read grant lets the viewer app open the content URI. FLAG_ACTIVITY_NEW_TASK
                // is needed because the Context passed in need not be an Activity.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // When no app can show a PDF, the launch throws, and the user gets only a short note
            // with the file name; the file stays saved.
            try { context.startActivity(intent) }
            catch (_: Exception) { Toast.makeText(context, "Saved: ${pdfFile.name}", Toast.LENGTH_SHORT).show() }
        } catch (e: Exception) {
            Toast.makeText(context, "PDF Error: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally { exportingState.value = false }
    }
}

// Certificate document body: reads the certificate fields from the map, works
// out their display text and colours, and lays out the framed certificate with
// its details and download button.
@Composable
internal fun CertDoc(map: Map<String, Any?>, authority: String, place: String, isExporting: Boolean, onDownload: () -> Unit) {
    // Every field has a default, so a partial or empty map still renders a complete certificate
    // instead of failing.
    val certNo   = map["certificate_number"] as? String ?: "N/A"
    val pCode    = map["participant_code"]   as? String ?: "N/A"
    val fullName = ((map["full_name"] as? String) ?: pCode).trim()
    // A missing or blank wereda_kebele shows the issuing authority instead.
    val weredaKebele = (map["wereda_kebele"] as? String).let { if (it.isNullOrBlank()) authority else it } ?: authority
    val genderRaw = map["gender"] as? String ?: "Female"
    // Any value whose uppercase form starts with "M", or that contains the same word shown in the
    // Male label, gives Male. Everything else gives Female, including a missing value, "F" or
    // "unknown".
    val genderStr = when { genderRaw.uppercase().startsWith("M") || genderRaw.contains("ወንድ") -> "Male (ወንድ)"; else -> "Female (ሴት)" }
    // Keeps the first ten characters, which for an ISO-8601 timestamp is the yyyy-MM-dd date part.
    val issuedAt  = (map["issued_at"] as? String)?.take(10) ?: "—"
    // ifBlank covers an empty string, and the elvis covers a missing or non-string value. Both
    // fall back to the same role.
    val role      = (map["role"] as? String)?.ifBlank { "Vital Events Registrar" } ?: "Vital Events Registrar"
    val testType  = (map["test_type"] as? String ?: "POST").uppercase()
    // "post_test" becomes "POST_TEST" and shows the Post-Test label. Any other value, including
    // "PRE" or text in lower case, shows Pre-Test.
    val testLabel = if (testType.startsWith("POST")) "Post-Test (ድህረ-ሙከራ)" else "Pre-Test (ቅድመ-ሙከራ)"
    // Reading as Number accepts a JSON Double. toInt truncates, so 87.9 shows as 87%.
    val scorePct  = (map["score_percentage"] as? Number)?.toInt() ?: 0
    val totalPts  = (map["total_score"] as? Number)?.toInt() ?: 0
    // With no max_score in the map, the score line reads "totalPts / 24 pts".
    val maxPts    = (map["max_score"] as? Number)?.toInt() ?: 24
    val band      = map["performance_band"] as? String ?: "SATISFACTORY"
    val director  = map["issued_by"] as? String ?: "$authority Director"
    // Any type is accepted here and later rendered through string interpolation; Moshi gives JSON
    // numbers as Double, so a whole number drops its ".0": a value of 42 shows as "CRVS-REC-42".
    // When both keys are missing, the dash placeholder is shown instead.
    val sysRef    = (map["submission_id"] ?: map["id"])?.let { if (it is Double && it % 1.0 == 0.0) it.toLong() else it } ?: "—"

    // Any band outside the three known names falls to red, and the label below shows that band
    // text unchanged.
    val bandColor = when (band) {
        "STRONG" -> Color(0xFF10B981); "SATISFACTORY" -> Color(0xFF0284C7)
        "NEEDS_REINFORCEMENT" -> Color(0xFFF59E0B); else -> Color(0xFFEF4444)
    }
    val bandLabel = when (band) {
        "STRONG" -> "STRONG — ከፍተኛ ብቃት"; "SATISFACTORY" -> "SATISFACTORY — አጥጋቢ"
        "NEEDS_REINFORCEMENT" -> "NEEDS REINFORCEMENT — ተጨማሪ ድጋፍ ያስፈልጋል"; else -> band
    }
    val navy = Color(0xFF004C99)
    val darkTxt = Color(0xFF003D7A); val gray = Color(0xFF0284C7)

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        // A width-to-height ratio of 0.707 is about 1/√2, the portrait proportion of ISO A-series
        // paper. It also gives the Box a fixed height inside the scrolling column.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(0.707f)) {
            // FillBounds stretches the template to the exact box size with no cropping, so the
            // text layer above lines up with the template's frame.
            Image(
                painter = painterResource(id = R.drawable.certificate_template),
                contentDescription = "Certificate Background",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            
            // Declared after the Image inside the Box, so it is drawn on top of the background.
            Column(
                Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(6.dp))
                
                // Header with flag badge, title and Doc No
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    // The three equal-weight stripes fill the badge, and the circle declared after
                    // them is drawn centred over the stripes.
                    Box(Modifier.size(38.dp, 24.dp).clip(RoundedCornerShape(2.dp))) {
                        Column(Modifier.fillMaxSize()) {
                            Box(Modifier.weight(1f).fillMaxWidth().background(Color(0xFF078930)))
                            Box(Modifier.weight(1f).fillMaxWidth().background(Color(0xFFFCDD09)))
                            Box(Modifier.weight(1f).fillMaxWidth().background(Color(0xFFDA121A)))
                        }
                        Box(Modifier.size(10.dp).clip(CircleShape).background(Color(0xFF0F47AF)).align(Alignment.Center), Alignment.Center) {
                            Text("★", color = Color(0xFFFCDD09), fontSize = 6.sp, lineHeight = 6.sp)
                        }
                    }
                    // weight(1f) gives the title column all the width left between the badge and
                    // the document number.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                    ) {
                        Text("CERTIFICATE OF COMPETENCY", color = navy, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp, textAlign = TextAlign.Center)
                        Text("የወሳኝ ሁነቶች ምዝገባ ብቃት ማረጋገጫ", color = gray, fontSize = 7.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        Text(authority.uppercase(), color = gray, fontSize = 6.5.sp, textAlign = TextAlign.Center)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text("DOC. No.", color = gray, fontSize = 6.sp, fontWeight = FontWeight.Bold)
                        Text(certNo, color = Color(0xFF0B1F3A), fontSize = 7.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Monospace)
                    }
                }
                
                Spacer(Modifier.height(10.dp))
                Text("This certifies that", color = gray, fontSize = 9.sp, fontStyle = FontStyle.Italic)
                Spacer(Modifier.height(4.dp))
                Text(fullName, color = darkTxt, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Serif, textAlign = TextAlign.Center)
                Text("Participant Code: $pCode", color = gray, fontSize = 8.sp)
                Spacer(Modifier.height(6.dp))
                // The gradient fades to transparent at both ends, so the divider seems to taper
                // across 70% of the width.
                Box(Modifier.fillMaxWidth(0.7f).height(1.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, gray, Color.Transparent))))
                Spacer(Modifier.height(6.dp))
                Text(
                    "has successfully demonstrated competency in Civil Registration and\nVital Statistics (CRVS) as required under Federal Vital Events\nRegistration Proclamation No. 1370/2024",
                    color = darkTxt, fontSize = 9.sp, textAlign = TextAlign.Center, lineHeight = 14.sp
                )
                
                Spacer(Modifier.height(10.dp))
                // Info boxes row 1
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    CertInfoBox("Place of Registration", weredaKebele, Modifier.weight(1f))
                    CertInfoBox("Assessment Type", testLabel, Modifier.weight(1f))
                    CertInfoBox("Gender", genderStr, Modifier.weight(1f))
                }
                Spacer(Modifier.height(6.dp))
                // Info boxes row 2
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    CertInfoBox("Professional Role", role, Modifier.weight(1f))
                    CertInfoBox("Date of Issuance", issuedAt, Modifier.weight(1f))
                    CertInfoBox("System Record ID", "CRVS-REC-$sysRef", Modifier.weight(1f))
                }
                
                Spacer(Modifier.height(8.dp))
                // Competency banner
                Box(Modifier.fillMaxWidth().background(bandColor.copy(0.1f), RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp), Alignment.Center) {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) { Text("$totalPts / $maxPts pts", color = darkTxt, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold); Text("Score Earned", color = gray, fontSize = 7.sp) }
                        Box(Modifier.width(1.dp).height(36.dp).background(gray.copy(0.3f)))
                        Column(horizontalAlignment = Alignment.CenterHorizontally) { Text("$scorePct%", color = bandColor, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold); Text("Percentage", color = gray, fontSize = 7.sp) }
                        Box(Modifier.width(1.dp).height(36.dp).background(gray.copy(0.3f)))
                        Column(horizontalAlignment = Alignment.CenterHorizontally) { Text(bandLabel, color = bandColor, fontSize = 8.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center); Text("Performance Band", color = gray, fontSize = 7.sp) }
                    }
                }
                
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    CertInfoBox("Issuing Authority", authority, Modifier.weight(1f))
                    CertInfoBox("Legal Framework", "Proc. No. 1370/2024", Modifier.weight(1f))
                    CertInfoBox("Credential Number", certNo, Modifier.weight(1f))
                }
                
                // Takes up all the height left in the fixed-size certificate box, which pins the
                // signature row to the bottom edge of the template.
                Spacer(Modifier.weight(1f))
                // Signature + seal row
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), Arrangement.SpaceBetween, Alignment.Bottom) {
                    Column(horizontalAlignment = Alignment.Start) {
                        // With no issued_by value, this shows the authority name followed by
                        // "Director".
                        Text(director, modifier = Modifier.rotate(-3f), color = Color(0xFF0C4A6E), fontSize = 14.sp, fontFamily = FontFamily.Cursive)
                        Box(Modifier.width(130.dp).height(1.dp).background(gray))
                        Text("Authorized Registrar / የተፈቀደ ፊርማ", color = gray, fontSize = 6.sp)
                        Text("Place: $place", color = gray.copy(0.7f), fontSize = 6.sp)
                    }
                    // A small rotation and a faint fill give the seal a stamped look over the
                    // template.
                    Box(Modifier.size(64.dp).rotate(-6f).clip(CircleShape).background(darkTxt.copy(0.07f)), Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.AccountBalance, null, Modifier.size(20.dp), tint = darkTxt)
                            Text("OFFICIAL", color = darkTxt, fontSize = 4.5.sp, fontWeight = FontWeight.ExtraBold)
                            Text("SEAL", color = darkTxt, fontSize = 4.5.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
        }
        Spacer(Modifier.height(16.dp))
        // Disabled while exporting. downloadCertPdf also checks the flag itself, so it holds even
        // for callers that ignore isExporting.
        Button(onClick = onDownload, modifier = Modifier.fillMaxWidth().height(52.dp), enabled = !isExporting,
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00529C))
        ) {
            // While exporting, the spinner and "Generating PDF..." replace the icon and label, so
            // the button keeps the same layout in both states.
            if (isExporting) { CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp); Spacer(Modifier.width(10.dp)); Text("Generating PDF...", fontWeight = FontWeight.Bold) }
            else { Icon(Icons.Default.PictureAsPdf, null, Modifier.size(20.dp)); Spacer(Modifier.width(10.dp)); Text("Download Certificate PDF (አውርድ)", fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
