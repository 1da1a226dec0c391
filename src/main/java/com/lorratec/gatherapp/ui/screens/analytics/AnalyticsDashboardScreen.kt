/*
 * Shows the analytics dashboard: a top bar with back and refresh buttons, then either a centred
 * spinner or message while the summary is null, or one lazy list of cards built from it. Opening
 * the screen and tapping refresh both ask the view model to reload submissions and analytics. Each
 * list section pairs a row renderer, which casts its element back to the model type, with ItemsKey
 * and ItemsContentType, which read the key and content type by index from that same list. keys
 * falls back to the index whenever a key comes out null.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorratec.gatherapp.data.model.FacilityBreakdownItem
import com.lorratec.gatherapp.data.model.QuestionAccuracyItem
import com.lorratec.gatherapp.data.model.RoleBreakdownItem
import com.lorratec.gatherapp.data.model.SectionBreakdownItem
import com.lorratec.gatherapp.ui.theme.bgPrimary
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textWhite
import com.lorratec.gatherapp.ui.viewmodel.FacilityBreakdownItemComparator
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import com.lorratec.gatherapp.ui.viewmodel.RoleBreakdownItemComparator

/** Keys of a lazy list from the key pieces; an item without a key takes its index. */
private fun keys(key: (Int) -> Any?): (Int) -> Any = { index -> key(index) ?: index }

/** The analytics dashboard: the server's summary, or the local one computed from submissions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsDashboardScreen(viewModel: QuestionnaireViewModel, isDarkMode: Boolean, onBack: () -> Unit) {
    val analytics by viewModel.analytics.collectAsState()
    val isLoading by viewModel.isLoadingAnalytics.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    // The language comes from the view model's UI state, not from a parameter, so it follows
    // changes made elsewhere in the app.
    val isAmharic = uiState.isAmharic
    // The same lambda serves both the first load and the refresh button, so both paths reload
    // submissions and analytics together.
    val refresh = {
        viewModel.loadSubmissions()
        viewModel.loadAnalytics()
    }
    // The view model's first load ran before a user signed in; the dashboard loads again.
    LaunchedEffect(Unit) { refresh() }

    Column(Modifier.fillMaxSize().background(bgPrimary).statusBarsPadding()) {
        TopAppBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(if (isAmharic) "ትንታኔ (Analytics)" else "Analytics Dashboard", color = textWhite, fontWeight = FontWeight.Bold)
                    Surface(color = primaryIndigo.copy(alpha = 0.15f), content = AnalyticsDashboardPieces.liveBadge)
                }
            },
            navigationIcon = { IconButton(onClick = onBack, content = AnalyticsDashboardPieces.backIcon) },
            actions = { IconButton(onClick = refresh, content = AnalyticsDashboardPieces.refreshIcon) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = bgPrimary)
        )
        AnalyticsDashboardPieces.divider()
        // Copying into a local val lets the null check below smart-cast the summary, which a
        // delegated property does not allow.
        val summary = analytics
        if (summary == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A null summary shows the spinner while a load is running and the message
                // otherwise.
                if (isLoading) CircularProgressIndicator(color = primaryIndigo) else Text("No analytics yet", color = textWhite)
            }
            // Returning from the Column lambda skips the list entirely when there is no summary.
            return@Column
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item { with(LearningGainBannerItem(summary, isAmharic, isDarkMode)) { Render() } }
            item { with(PerformanceBandsItem(summary, isAmharic, isDarkMode)) { Render() } }
            item { with(CertificationPipelineItem(summary, isAmharic, isDarkMode)) { Render() } }
            item { with(CurriculumSectionHeader(isAmharic)) { Render() } }
            item { with(SectionCompetencyItem(summary, isAmharic, isDarkMode)) { Render() } }
            // The list is typed as List<Any?> to fit ItemsKey, ItemsContentType and the row
            // renderers, which all take that type.
            val sections: List<Any?> = summary.sectionBreakdown
            val sectionRow = SectionItemContent(sections, isAmharic, isDarkMode)
            // Keys must be unique within the LazyColumn, so two sections with the same code would
            // repeat a key. ItemsDefaultContentType returns null for every row, so all rows share
            // one content type.
            items(sections.size, key = keys(ItemsKey({ (it as SectionBreakdownItem).code }, sections)),
                contentType = ItemsContentType(ItemsDefaultContentType, sections)) { sectionRow(this, it) }

            item { with(RegistrationPlaceHeader(isAmharic, uiState.regionConfig)) { Render() } }
            // Facilities are shown in the order FacilityBreakdownItemComparator gives, not in the
            // order the summary holds them.
            val facilities: List<Any?> = summary.facilityBreakdown.sortedWith(FacilityBreakdownItemComparator())
            // An empty facility list produces a single placeholder card in place of the rows.
            if (facilities.isEmpty()) {
                item { with(EmptyFacilityCard(isAmharic)) { Render() } }
            } else {
                val facilityRow = FacilityItemContent(facilities, isAmharic, isDarkMode)
                items(facilities.size, key = keys(ItemsKey({ (it as FacilityBreakdownItem).facility }, facilities)),
                    contentType = ItemsContentType(ItemsDefaultContentType, facilities)) { facilityRow(this, it) }
            }

            item { with(PerformanceByRoleHeader(isAmharic)) { Render() } }
            // Roles are sorted by RoleBreakdownItemComparator before they are keyed, so each key
            // follows its role, not its position.
            val roles: List<Any?> = summary.roleBreakdown.sortedWith(RoleBreakdownItemComparator())
            val roleRow = RoleItemContent(roles, isAmharic, isDarkMode)
            items(roles.size, key = keys(ItemsKey({ (it as RoleBreakdownItem).role }, roles)),
                contentType = ItemsContentType(itemsDefaultNullLambda, roles)) { roleRow(this, it) }

            item { with(QuestionDifficultyHeader(isAmharic)) { Render() } }
            // Only questions with needsRevision set are listed. The rest of questionAccuracy is
            // not shown on this screen.
            val flagged: List<Any?> = summary.questionAccuracy.filter { it.needsRevision }
            // With nothing flagged, a single placeholder card stands in for the question rows.
            if (flagged.isEmpty()) {
                item { with(EmptyDifficultyCard(isAmharic)) { Render() } }
            } else {
                val questionRow = QuestionItemContent(flagged, isAmharic, isDarkMode)
                items(flagged.size, key = keys(ItemsKey({ (it as QuestionAccuracyItem).questionNumber }, flagged)),
                    contentType = ItemsContentType(ItemsDefaultContentType, flagged)) { questionRow(this, it) }
            }
        }
    }
}
