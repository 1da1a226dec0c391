/*
 * Renders the submissions section of the settings screen as a single lazy-list item: a bordered
 * card that delegates to SettingsScreenSubmissionsCard, then a search field, a test-type chip row
 * and a band chip row. The class keeps its inputs as constructor fields, so each recomposition
 * reads the same State objects that the caller owns. The search field and both chip rows only
 * write into the caller's MutableState holders. The filteredSubmissions list goes straight to the
 * card, and no filtering happens here.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.ui.theme.BgCard
import com.lorratec.gatherapp.ui.theme.BorderSubtle
import com.lorratec.gatherapp.ui.theme.PrimaryIndigo
import com.lorratec.gatherapp.ui.theme.TextSecondary
import com.lorratec.gatherapp.ui.theme.TextWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the caller's state so Content needs no parameters. Submissions is the full list, while
 * filteredSubmissions is whatever subset the caller computed. isExportingAllPdf stays a
 * MutableState, so a change made further down is seen by the caller.
 */
internal class SettingsScreenSubmissionsItem(
    private val scope: CoroutineScope,
    private val filteredSubmissions: List<SubmissionRecordItem>,
    private val submissions: State<List<SubmissionRecordItem>>,
    private val context: Context,
    private val uiState: State<QuestionnaireUiState>,
    private val onNavigateToAnalytics: () -> Unit,
    private val isLoadingSubmissions: State<Boolean>,
    private val isExportingAllPdf: MutableState<Boolean>,
    private val submissionSearchQuery: MutableState<String>,
    private val filterTestType: MutableState<String>,
    private val submissionBandFilter: MutableState<String>
) {
    /**
     * This is an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block. Reading each State's value here makes the item recompose when that value changes.
     */
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(10.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = BgCard,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, BorderSubtle)
        ) {
            // The card gets the lists and the loading and export flags; the three filter states
            // stay in this item.
            SettingsScreenSubmissionsCard(
                scope = scope,
                filteredSubmissions = filteredSubmissions,
                submissions = submissions,
                context = context,
                uiState = uiState,
                onNavigateToAnalytics = onNavigateToAnalytics,
                isLoadingSubmissions = isLoadingSubmissions,
                isExportingAllPdf = isExportingAllPdf
            )
        }

        Spacer(Modifier.height(12.dp))

        // ── Filter / search bar ──
        OutlinedTextField(
            value = submissionSearchQuery.value,
            onValueChange = { submissionSearchQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search submissions…", color = TextSecondary) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = TextSecondary) },
            trailingIcon = {
                if (submissionSearchQuery.value.isNotEmpty()) {
                    // The clear button appears only while the query is non-empty. Resetting the
                    // query to an empty string removes the button on the next recomposition.
                    IconButton(onClick = { submissionSearchQuery.value = "" }) {
                        Icon(Icons.Default.Clear, contentDescription = "Clear", tint = TextSecondary)
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextWhite,
                unfocusedTextColor = TextWhite,
                focusedContainerColor = BgCard,
                unfocusedContainerColor = BgCard,
                focusedBorderColor = PrimaryIndigo,
                unfocusedBorderColor = BorderSubtle
            )
        )
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The All chip counts the unfiltered submissions list, not filteredSubmissions. With
            // 12 stored records and a search that narrows them to 3, it still reads All (12).
            for ((value, label) in listOf("ALL" to "All (${submissions.value.size})", "PRE" to "Pre-Test", "POST" to "Post-Test")) {
                // Selection is an exact string match. A stored value other than ALL, PRE or POST
                // leaves no chip highlighted, and tapping the selected chip writes the same value
                // again instead of clearing it.
                val selected = filterTestType.value == value
                Surface(
                    modifier = Modifier.clickable { filterTestType.value = value },
                    shape = RoundedCornerShape(20.dp),
                    color = if (selected) PrimaryIndigo else BgCard,
                    border = BorderStroke(1.dp, if (selected) PrimaryIndigo else BorderSubtle)
                ) { Text(label, modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp), color = if (selected) TextWhite else TextSecondary, fontSize = 12.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal) }
            }
        }

        Spacer(Modifier.height(8.dp))
        // Band filter chips
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Uppercase keys are what gets stored, so tapping Needs Support stores
            // NEEDS_REINFORCEMENT. The same exact-match rule decides which chip is highlighted.
            for ((value, label) in listOf("ALL" to "All Bands", "STRONG" to "Strong", "SATISFACTORY" to "Satisfactory", "NEEDS_REINFORCEMENT" to "Needs Support")) {
                val sel = submissionBandFilter.value == value
                // Selected band chips use indigo at 25 percent alpha as their fill, unlike the
                // solid fill of the test-type chips, but keep a solid indigo border.
                Surface(
                    modifier = Modifier.clickable { submissionBandFilter.value = value },
                    shape = RoundedCornerShape(16.dp),
                    color = if (sel) PrimaryIndigo.copy(alpha = 0.25f) else BgCard,
                    border = BorderStroke(1.dp, if (sel) PrimaryIndigo else BorderSubtle)
                ) { Text(label, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = if (sel) TextWhite else TextSecondary, fontSize = 10.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal) }
            }
        }
    }
}
