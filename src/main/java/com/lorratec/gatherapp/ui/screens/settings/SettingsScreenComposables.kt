/*
 * Small building blocks for the settings screen: label lambdas for the question editor and role
 * card, click actions packaged as classes, region and user rows, a submission card and a results
 * summary card. None of them keeps its own state. Each reads or writes MutableState holders that
 * the caller owns, so a tap here only flips a value and whoever watches that holder reacts. Both
 * PDF exports follow the same order: they check a busy flag, set it, and launch on the main
 * dispatcher. The file work then runs on the IO dispatcher, the result or error is shown as a
 * toast, and the flag is cleared in finally.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.ui.theme.accentAmber
import com.lorratec.gatherapp.ui.theme.accentDanger
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textDim
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Field labels of the question editor. */
internal object QuestionEditorLabels {
    /**
     * Kept as stored lambdas so QuestionEditor can pass them straight into OutlinedTextField's
     * label slot.
     */
    val promptAm: @Composable () -> Unit = { Text("ጥያቄ በአማርኛ (Prompt, Amharic)") }
    val promptEn: @Composable () -> Unit = { Text("Prompt (English)") }
    val points: @Composable () -> Unit = { Text("ነጥብ (Points)") }
    /**
     * Has a RowScope receiver because TextButton's content parameter expects one; the plain labels
     * above take no receiver.
     */
    val cancel: @Composable RowScope.() -> Unit = { Text("Cancel", color = textMuted) }
}

/** Button labels of the role dialog. */
internal object RoleDialogLabels {
    val cancel: @Composable RowScope.() -> Unit = { Text("Cancel", color = textMuted) }
    /**
     * Pure white instead of a theme colour, to read on the indigo fill that ChangeRoleCard gives
     * this button.
     */
    val updateRole: @Composable RowScope.() -> Unit = { Text("Update Role", color = Color.White, fontWeight = FontWeight.Bold) }
}

/** Label of the question editor's save button: a spinner while saving. */
internal fun saveButtonLabel(isSavingState: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isSavingState.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    else Text("Save", color = Color.White, fontWeight = FontWeight.Bold)
}

/** Opens the role dialog for [user]. */
internal class EditRoleAction(private val user: User, private val userToEditRole: MutableState<User?>) : () -> Unit {
    /**
     * A non-null user here is what ChangeRoleCard's cancel and successful update set back to null.
     */
    override fun invoke() { userToEditRole.value = user }
}

/** Asks to confirm the deletion of [user]. */
internal class DeleteUserAction(private val user: User, private val userToDelete: MutableState<User?>) : () -> Unit {
    /**
     * Only records which user is pending; nothing is deleted here, and the confirmation and the
     * delete call are left to whoever reads userToDelete.
     */
    override fun invoke() { userToDelete.value = user }
}

/** Fills the region form with [config]; the suggestions as a list. */
internal class RegionClickAction(
    private val config: RegionConfig,
    private val regRegionName: MutableState<String>,
    private val regAgencyName: MutableState<String>,
    private val regCountry: MutableState<String>,
    private val regProclamation: MutableState<String>,
    private val regTrainingLabel: MutableState<String>,
    private val regDefaultWereda: MutableState<String>,
    private val regDefaultKebele: MutableState<String>,
    private val regKebeleSuggestions: MutableState<List<String>>
) : () -> Unit {
    /**
     * Overwrites every form field with the config's values, so any unsaved edits in the form are
     * lost when another region is tapped.
     */
    override fun invoke() {
        regRegionName.value = config.regionName
        regAgencyName.value = config.agencyName
        regCountry.value = config.country
        regProclamation.value = config.proclamation
        regTrainingLabel.value = config.trainingLabel
        regDefaultWereda.value = config.defaultWereda
        regDefaultKebele.value = config.defaultKebele
        // The suggestion list is replaced whole by whatever getKebeleList returns, not merged with
        // the previous region's entries.
        regKebeleSuggestions.value = config.getKebeleList()
    }
}

@Composable
internal fun RegionCardContent(config: RegionConfig, isSelected: Boolean) {
    Column(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
        // When selected, both lines switch to pure white; otherwise the name uses the theme's
        // textWhite and the agency uses textMuted.
        Text(config.regionName, color = if (isSelected) Color.White else textWhite, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        Text(config.agencyName, color = if (isSelected) Color.White else textMuted, fontSize = 11.sp)
    }
}

/** The saved region, as certificates, PDFs and headers use it. */
@Composable
internal fun RegionConfigContent(currentRegion: RegionConfig) {
    Column(Modifier.padding(12.dp)) {
        Text(currentRegion.agencyName, color = primaryIndigo, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        // Place and proclamation share one line, joined by a middle dot.
        Text("${currentRegion.place} · ${currentRegion.proclamation}", color = textMuted, fontSize = 11.sp)
        Text(currentRegion.trainingLabel, color = textDim, fontSize = 11.sp)
    }
}

/** The place of registration that the fields being edited give. */
@Composable
internal fun RegionSummaryContent(
    currentRegion: RegionConfig,
    regDefaultKebele: MutableState<String>,
    regDefaultWereda: MutableState<String>,
    regRegionName: MutableState<String>,
    regCountry: MutableState<String>
) {
    // Passes the values being edited rather than reading them from currentRegion, so the preview
    // follows each keystroke before anything is saved.
    Text(
        "📍 " + currentRegion.formatPlaceOfRegistration(regDefaultKebele.value, regDefaultWereda.value, regRegionName.value, regCountry.value),
        modifier = Modifier.padding(12.dp), color = accentEmerald, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
    )
}

/** One option of the role dialog. */
@Composable
internal fun RoleOption(description: String, isSelected: Boolean, roleValue: String, label: String, selectedRole: MutableState<String>) {
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Sets the same value as the clickable card around this row in ChangeRoleCard, so tapping
        // either the circle or the card selects the role.
        RadioButton(selected = isSelected, onClick = { selectedRole.value = roleValue })
        Column {
            Text(label, color = textWhite, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(description, color = textMuted, fontSize = 11.sp)
        }
    }
}

@Composable
internal fun UserCardItem(user: User, isCurrentUser: Boolean, onRoleClick: () -> Unit, onDeleteClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The " (you)" suffix marks the signed-in user, who is also the one whose delete
            // button is disabled below.
            Text(user.fullName + if (isCurrentUser) " (you)" else "", color = textWhite, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            Text("@${user.username} · ${user.role}", color = textMuted, fontSize = 12.sp)
        }
        IconButton(onClick = onRoleClick) { Icon(Icons.Filled.Edit, contentDescription = "Change role of ${user.username}", tint = primaryIndigo) }
        // Nobody deletes their own account from here.
        IconButton(onClick = onDeleteClick, enabled = !isCurrentUser) {
            // The dimmed tint matches the disabled state, so the user's own row shows a grey icon
            // instead of the danger colour.
            Icon(Icons.Filled.Delete, contentDescription = "Delete ${user.username}", tint = if (isCurrentUser) textDim else accentDanger)
        }
    }
}

/** One submission: code, test, score and band, with certificate, PDF and delete actions. */
@Composable
internal fun SubmissionCardContent(
    item: SubmissionRecordItem,
    isPostTest: Boolean,
    performanceColor: Color,
    uiState: State<QuestionnaireUiState>,
    scope: CoroutineScope,
    context: Context,
    onNavigateToCertificate: (Long, String) -> Unit,
    currentUser: State<User?>,
    viewModel: QuestionnaireViewModel,
    exportingSingleId: MutableState<Long?>,
    submissionToDelete: MutableState<SubmissionRecordItem?>
) {
    Column(Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.participantCode, color = textWhite, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                // A null weredaKebele shows as a dash. take(10) keeps at most the first ten
                // characters of submittedAt, and a shorter string is shown whole.
                Text("${if (isPostTest) "Post-Test" else "Pre-Test"} · ${item.weredaKebele ?: "—"} · ${item.submittedAt.take(10)}", color = textMuted, fontSize = 11.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Score and band share performanceColor, which the caller picks for this item.
                Text("${item.scorePercentage}%", color = performanceColor, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
                Text(item.performanceBand, color = performanceColor, fontSize = 10.sp)
            }
        }
        // The certificate line appears only when certificateNumber is non-null.
        item.certificateNumber?.let { Text("🏅 $it", color = accentAmber, fontSize = 11.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            IconButton(onClick = { onNavigateToCertificate(item.id, item.participantCode) }) {
                Icon(Icons.Filled.WorkspacePremium, contentDescription = "Certificate of ${item.participantCode}", tint = accentAmber)
            }
            // exportingSingleId is one slot shared by all cards. While any single export runs,
            // every card's PDF tap is ignored, not just this card's.
            IconButton(onClick = {
                if (exportingSingleId.value == null) {
                    // Set before launching so a second tap in the same frame already sees the slot
                    // taken.
                    exportingSingleId.value = item.id
                    // On the main dispatcher, so the toast after the export runs on the main thread.
                    scope.launch(Dispatchers.Main) {
                        try {
                            // withContext runs the export on the IO dispatcher and resumes on the
                            // main dispatcher with the returned file.
                            val file = withContext(Dispatchers.IO) { exportSubmissionFile(context, item, uiState) }
                            Toast.makeText(context, "PDF saved: ${file.name}", Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            // Any Exception from the export becomes an error toast. The finally
                            // block then clears the slot whether the export worked or failed, so
                            // every PDF button works again.
                            Toast.makeText(context, "PDF Error: ${e.message}", Toast.LENGTH_LONG).show()
                        } finally { exportingSingleId.value = null }
                    }
                }
            }) {
                // Only the card whose id is in the slot shows the spinner; the others keep their
                // icon.
                if (exportingSingleId.value == item.id) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Icon(Icons.Filled.PictureAsPdf, contentDescription = "PDF of ${item.participantCode}", tint = primaryIndigo)
            }
            // Only marks the item for a confirmation step; no delete call is made here.
            IconButton(onClick = { submissionToDelete.value = item }) {
                Icon(Icons.Filled.Delete, contentDescription = "Delete ${item.participantCode}", tint = accentDanger)
            }
        }
    }
}

/** Summary of the results: counts, average, export of the shown ones and analytics. */
@Composable
internal fun SettingsScreenSubmissionsCard(
    scope: CoroutineScope,
    filteredSubmissions: List<SubmissionRecordItem>,
    submissions: State<List<SubmissionRecordItem>>,
    context: Context,
    uiState: State<QuestionnaireUiState>,
    onNavigateToAnalytics: () -> Unit,
    isLoadingSubmissions: State<Boolean>,
    isExportingAllPdf: MutableState<Boolean>
) {
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Examinee Results", color = textWhite, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // Averages only the filtered items, and returns 0 for an empty list instead of
                // calling average(), which would give NaN. For example, scores 80, 90 and 75 give
                // 81.666…, shown as "81.7".
                val avg = if (filteredSubmissions.isEmpty()) 0f else filteredSubmissions.map { it.scorePercentage }.average().toFloat()
                // The first count is the filtered list and the second is every loaded submission,
                // for example "Showing 3 of 10".
                Text("Showing ${filteredSubmissions.size} of ${submissions.value.size} · average ${"%.1f".format(avg)}%", color = textMuted, fontSize = 12.sp)
            }
            // The spinner appears only while isLoadingSubmissions is true; the counts above still
            // show whatever list is loaded.
            if (isLoadingSubmissions.value) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled while there is nothing filtered or while an export runs. The onClick check
            // on isExportingAllPdf also covers a tap that lands before the button redraws as
            // disabled.
            Button(
                onClick = {
                    if (!isExportingAllPdf.value) {
                        // Setting the flag before launching disables the button and blocks a
                        // duplicate export.
                        isExportingAllPdf.value = true
                        scope.launch(Dispatchers.Main) {
                            try {
                                // Exports the filtered list as it was captured at click time;
                                // later filter changes do not affect a running export.
                                val file = withContext(Dispatchers.IO) { exportSubmissionsPdf(context, filteredSubmissions, uiState) }
                                Toast.makeText(context, "PDF saved: ${file.name}", Toast.LENGTH_LONG).show()
                            } catch (e: Exception) {
                                Toast.makeText(context, "PDF Error: ${e.message}", Toast.LENGTH_LONG).show()
                            } finally { isExportingAllPdf.value = false }
                        }
                    }
                },
                enabled = filteredSubmissions.isNotEmpty() && !isExportingAllPdf.value,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo)
            ) {
                Icon(Icons.Filled.PictureAsPdf, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Export PDF", fontSize = 12.sp)
            }
            // Only calls the navigation callback; no data is passed from this card.
            OutlinedButton(onClick = onNavigateToAnalytics, modifier = Modifier.weight(1f), border = BorderStroke(1.dp, accentEmerald)) {
                Icon(Icons.Filled.Analytics, contentDescription = null, modifier = Modifier.size(16.dp), tint = accentEmerald)
                Spacer(Modifier.width(6.dp))
                Text("Analytics", color = accentEmerald, fontSize = 12.sp)
            }
        }
    }
}
