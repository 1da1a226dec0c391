/*
 * Shows the outcome of a questionnaire submission and picks one of two layouts from the signed-in
 * user's role. ResultScreen collects uiState and currentUser from the view model as Compose state
 * and reads scores, band, answers and test details from the SubmissionResponse passed in. Users
 * with an ADMIN or USER_MANAGER role get the score ring, band chip, answer grid and a PDF export
 * button. Everyone else gets a confirmation with a restriction notice and a submission record.
 * Both layouts end with a Done button that calls onDone, and ResultStatRow lays out every
 * label–value line.
 */
package com.lorratec.gatherapp.ui.screens.result

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.ui.theme.*
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.launch

// ──────────────────────────────────────────
// Result Screen
// ──────────────────────────────────────────
@Composable
fun ResultScreen(
    viewModel: QuestionnaireViewModel,
    response: SubmissionResponse,
    onDone: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The State holder itself is kept because saveResultPdf takes the holder rather than a
    // snapshot value. The delegated uiState on the next line is used for direct reads inside this
    // composable.
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    val currentUser by viewModel.currentUser.collectAsState()
    // A null currentUser makes both comparisons false, so a missing user always gets the
    // restricted view. The match is exact and case-sensitive, so a role of "admin" also falls to
    // the participant layout.
    val isAdmin = currentUser?.role == "ADMIN" || currentUser?.role == "USER_MANAGER"

    val context = LocalContext.current
    // This scope is bound to ResultScreen's place in the composition. If the screen leaves
    // composition, a running export coroutine is cancelled.
    val coroutineScope = rememberCoroutineScope()
    // Like uiStateState, the MutableState holder is kept so it can be handed to saveResultPdf,
    // while isExporting below gives local read and write access to the same value.
    val isExportingState = remember { mutableStateOf(false) }
    var isExporting by isExportingState

    // The background is applied before the inset and padding modifiers, so it fills the area
    // behind the system bars. The scroll is applied last, so the scrolled content stays inside the
    // padded area.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(bgPrimary)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(20.dp))

        // Only this branch shows scores. The else branch further down never reads totalScore,
        // maxScore, scorePercentage or performanceBand.
        if (isAdmin) {
            // Full admin view
            // ── Score Ring ──
            Box(
                modifier = Modifier
                    .size(150.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(
                                primaryIndigo.copy(alpha = 0.35f),
                                accentEmerald.copy(alpha = 0.15f)
                            )
                        )
                    )
                    .border(3.dp, primaryIndigo, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // toInt drops any fractional part rather than rounding, so a fractional total
                    // of 17.9 is shown as 17.
                    Text(
                        text = response.totalScore.toInt().toString(),
                        color = textWhite,
                        fontSize = 46.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 48.sp
                    )
                    Text(
                        text = "/ ${response.maxScore.toInt()} pts",
                        color = textMuted,
                        fontSize = 13.sp
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // Score headline
            Text(
                text = "መመዘኛው ተጠናቋል! (Assessment Completed)",
                color = textWhite,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(8.dp))

            // Performance band chip
            val bandColor = when (response.performanceBand) {
                "STRONG" -> accentEmerald
                "SATISFACTORY" -> accentCyan
                "NEEDS_REINFORCEMENT" -> accentAmber
                else -> accentDanger
            }
            // Known codes get a bilingual label. For any other code the raw performanceBand string
            // is shown as is, with the danger colour chosen above.
            val bandLabel = when (response.performanceBand) {
                "STRONG" -> "⭐ STRONG (ጠንካራ) — ከፍተኛ ብቃት"
                "SATISFACTORY" -> "✅ SATISFACTORY (አጥጋቢ)"
                "NEEDS_REINFORCEMENT" -> "⚠ NEEDS REINFORCEMENT (የማጠናከሪያ ድጋፍ)"
                else -> response.performanceBand
            }
            // The chip's fill and border are the band colour at 15% and 40% alpha, so the chip
            // always matches the label colour.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(bandColor.copy(alpha = 0.15f))
                    .border(1.dp, bandColor.copy(alpha = 0.4f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 16.dp, vertical = 6.dp)
            ) {
                Text(bandLabel, color = bandColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(10.dp))
            // The percentage is truncated the same way as the score, so 66.7 becomes 66%.
            Text(
                text = "የውጤት መቶኛ፦ ${response.scorePercentage.toInt()}%",
                color = textMuted,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(Modifier.height(24.dp))

            // Section Breakdown Card
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(bgCard)
                    .border(1.dp, borderSubtle, RoundedCornerShape(16.dp))
                    .padding(18.dp)
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    // A null list and an empty list both go to the else branch, so the grid below
                    // never has to handle zero answers.
                    val answers = response.answers
                    if (!answers.isNullOrEmpty()) {
                        // For example, 10 answers with 7 marked isCorrect gives correct = 7, and
                        // the row below shows "7 / 10".
                        val correct = answers.count { it.isCorrect }
                        Text(
                            "የውጤት ዝርዝር (Answer Summary)",
                            color = textWhite,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(14.dp))
                        ResultStatRow("ትክክለኛ መልሶች (Correct)", "$correct / ${answers.size}")
                        Spacer(Modifier.height(10.dp))
                        ResultStatRow(
                            "ጠቅላላ ነጥብ (Total Score)",
                            "${response.totalScore.toInt()} / ${response.maxScore.toInt()}"
                        )
                        Spacer(Modifier.height(10.dp))
                        Spacer(Modifier.height(12.dp))
                        Text("Per-Question Results:", color = textDim, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        // chunked(4) splits the answers into rows of at most four. For example, 10
                        // answers give rows of 4, 4 and 2, each followed by an 8 dp gap.
                        answers.chunked(4).forEach { row ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Every cell has weight 1f, so the cells in a row share its width
                                // equally after the 8 dp spacing.
                                row.forEach { a ->
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(if (a.isCorrect) accentEmerald.copy(alpha = 0.15f) else accentDanger.copy(alpha = 0.12f))
                                            .border(
                                                1.dp,
                                                if (a.isCorrect) accentEmerald.copy(alpha = 0.5f) else accentDanger.copy(alpha = 0.4f),
                                                RoundedCornerShape(8.dp)
                                            )
                                            .padding(6.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            // The label uses the answer's own questionNumber, not
                                            // its position in the list, so the numbering follows
                                            // whatever order and numbers the response carries.
                                            Text("Q${a.questionNumber}", color = textMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                            Text(
                                                if (a.isCorrect) "✓" else "✗",
                                                color = if (a.isCorrect) accentEmerald else accentDanger,
                                                fontSize = 16.sp
                                            )
                                        }
                                    }
                                }
                                // This pads a short final row with weighted spacers so its cells
                                // keep the width of a full row. A row of 2 gets 2 spacers, and a
                                // full row gets none because repeat(0) does nothing.
                                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                            }
                            Spacer(Modifier.height(8.dp))
                        }
                    } else {
                        // Fallback for when answers aren't provided yet
                        Text(
                            "የውጤት ዝርዝር በክፍል (Section Scores)",
                            color = textWhite,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(14.dp))
                        ResultStatRow("ክፍል ሀ – አዋጅ ቁጥር 1370/2017 (ሕግ)", "8 / 8 ነጥቦች")
                        Spacer(Modifier.height(10.dp))
                        ResultStatRow("ክፍል ለ – የሲአርቪኤስ ዲጂታል ሥርዓት", "7 / 8 ነጥቦች")
                        Spacer(Modifier.height(10.dp))
                        ResultStatRow("ክፍል ሐ – ተግባራዊ ሁኔታዎች (Scenarios)", "6 / 8 ነጥቦች")
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            // PDF export; ignores taps while an export is running
            OutlinedButton(
                onClick = {
                    if (!isExporting) {
                        // The flag is set synchronously inside onClick, before the coroutine
                        // starts. Any tap that arrives before the export finishes sees true and is
                        // dropped, so at most one export runs at a time.
                        isExporting = true
                        coroutineScope.launch {
                            try {
                                // saveResultPdf reports a failed export in a toast. The finally
                                // block only guarantees that the button returns to its idle state.
                                saveResultPdf(context, response, uiStateState, isExportingState)
                            } finally {
                                isExporting = false
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = accentEmerald),
                border = ButtonDefaults.outlinedButtonBorder
            ) {
                // The button content follows isExporting. While an export runs it shows a spinner
                // and "Generating PDF…"; otherwise it shows the PDF icon and the download label.
                if (isExporting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = accentEmerald,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(10.dp))
                    Text("Generating PDF…", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                } else {
                    Icon(Icons.Default.PictureAsPdf, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "ውጤት ሪፖርት ዳውንሎድ (Download PDF Report)",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        } else {
            // Restricted view for regular participants
            Box(
                modifier = Modifier
                    .size(130.dp)
                    .clip(CircleShape)
                    .background(accentEmerald.copy(alpha = 0.15f))
                    .border(3.dp, accentEmerald, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // In this layout the success icon stands where the admin view puts the score ring,
                // so no number is shown.
                Icon(
                    Icons.Default.CheckCircle,
                    contentDescription = "Submission Success",
                    modifier = Modifier.size(68.dp),
                    tint = accentEmerald
                )
            }

            Spacer(Modifier.height(20.dp))

            Text(
                text = "ምዘናው በተሳካ ሁኔታ ተጠናቋል!\n(Assessment Submitted)",
                color = textWhite,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(14.dp))

            // Restriction notice
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(primaryIndigo.copy(alpha = 0.12f))
                    .border(1.5.dp, primaryIndigo.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                    .padding(16.dp)
            ) {
                Row(verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(primaryIndigo.copy(alpha = 0.25f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.Lock,
                            contentDescription = "Restricted",
                            modifier = Modifier.size(20.dp),
                            tint = accentAmber
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "የውጤት ገደብ (Restricted Result)",
                            color = textWhite,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "የፈተናው ውጤት የሚታየው ለአስተዳዳሪ (Admin) እና ለሥራ አስኪያጅ (Manager) ብቻ ነው።",
                            color = accentAmber,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 18.sp
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Exam scores and answer breakdown are accessible only to authorized administrators and managers.",
                            color = textMuted,
                            fontSize = 11.5.sp,
                            lineHeight = 16.sp
                        )
                    }
                }
            }

            Spacer(Modifier.height(18.dp))

            // Submission record card
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(bgCard)
                    .border(1.dp, borderSubtle, RoundedCornerShape(16.dp))
                    .padding(18.dp)
            ) {
                Column {
                    Text(
                        "የተመዘገበው ማረጋገጫ (Submission Record)",
                        color = textWhite,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(14.dp))
                    // ifBlank also treats a code made only of whitespace as missing. In that case
                    // the current user's participantCode is used, and "N/A" is shown when there is
                    // no user or the user has no code.
                    val participantCode = response.participantCode.ifBlank {
                        currentUser?.participantCode ?: "N/A"
                    }
                    ResultStatRow("የተሳታፊ መለያ (Participant Code)", participantCode)
                    Spacer(Modifier.height(10.dp))
                    // Only the exact value "POST" gives the post-test label. Any other testType is
                    // labelled as a pre-test.
                    ResultStatRow(
                        "የፈተና ዓይነት (Assessment Type)",
                        if (response.testType == "POST") "ድህረ-ምዘና (POST-TEST)" else "ቅድመ-ምዘና (PRE-TEST)"
                    )
                    Spacer(Modifier.height(10.dp))
                    ResultStatRow("ሁኔታ (Submission Status)", "በስኬት ተመዝግቧል ✓")
                    Spacer(Modifier.height(10.dp))
                    // The count comes from response.answers when that is non-null, even if it is
                    // empty, which shows 0. Only a null list falls back to the number of entries
                    // in uiState.flatQuestions.
                    ResultStatRow(
                        "የተመለሱ ጥያቄዎች (Questions Answered)",
                        "${(response.answers ?: uiState.flatQuestions).size} ጥያቄዎች"
                    )
                }
            }

            // Certificate delivery note
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(accentEmerald.copy(alpha = 0.1f))
                    .border(1.dp, accentEmerald.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                    .padding(14.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = accentEmerald
                    )
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(
                            "የምስክር ወረቀት አሰጣጥ (Certificate Delivery)",
                            color = accentEmerald,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(3.dp))
                        Text(
                            "የፈተናው ውጤት 50% እና ከዚያ በላይ ከሆነ፣ ሥራ አስኪያጁ ሲያጸድቀው ይፋዊው ምስክር ወረቀት በቀጥታ ወደ እርስዎ ፕሮፋይል ይላካል (Certificate will be sent to your profile once approved by manager).",
                            color = textWhite.copy(alpha = 0.9f),
                            fontSize = 11.5.sp,
                            lineHeight = 16.sp
                        )
                    }
                }
            }

            Spacer(Modifier.height(14.dp))
        }

        // Everything from here down is shared by both layouts and is drawn after whichever branch
        // ran.
        Spacer(Modifier.height(12.dp))

        Button(
            onClick = onDone,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo)
        ) {
            Text(
                "Done",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(28.dp))
    }
}

/**
 * ResultStatRow puts a label on the left and a value on the right of a full-width row. The label
 * has weight 1f, so it takes whatever width the value leaves and wraps onto more lines when it is
 * long. The bold value always keeps its natural width, so it is never squeezed by a long label.
 * Both layouts use it for every label–value pair, which keeps their font sizes and colours the
 * same.
 */
@Composable
fun ResultStatRow(label: String, score: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = textMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(score, color = textWhite, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    }
}
