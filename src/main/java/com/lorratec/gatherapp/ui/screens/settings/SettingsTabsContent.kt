package com.lorratec.gatherapp.ui.screens.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState

// ─── Content Tabs (Results · Users · Questions · Config) ─────
@Suppress("KotlinConstantConditions", "unused")
internal class SettingsTabsContent(
    private val selectedTabDelegate: MutableIntState,
    private val submissionsDelegate: State<List<SubmissionRecordItem>>,
    private val usersDelegate: State<List<User>>,
    private val uiStateDelegate: State<QuestionnaireUiState>
): @Composable (() -> Unit) {
    /**
     * Emits four tabs in a fixed order, and index 0 to 3 is both the position and the value
     * written to the selected-tab state. Reordering the calls without renumbering them would
     * highlight the wrong tab.
     */
    @Composable
    override fun invoke() {
        // Each tab reads the selected index twice, once for selection and once for bold weight.
        // Both reads must compare against the same number, or the highlighted tab and the bold
        // label disagree.
        Tab(selected = selectedTabOf(selectedTabDelegate) == 0, onClick = {
            setSelectedTab(selectedTabDelegate,0)
        }, text = { Text("Results (${submissionsOf(submissionsDelegate).size})", fontSize = 11.5.sp,
            fontWeight = if (selectedTabOf(selectedTabDelegate) == 0) FontWeight.Bold else FontWeight.Normal, maxLines = 1) }, icon = { Icon(
            Icons.Default.Assessment, null) })
        Tab(selected = selectedTabOf(selectedTabDelegate) == 1, onClick = {
            setSelectedTab(selectedTabDelegate,1)
        }, text = { Text("Users (${usersOf(usersDelegate).size})", fontSize = 11.5.sp,
            fontWeight = if (selectedTabOf(selectedTabDelegate) == 1) FontWeight.Bold else FontWeight.Normal, maxLines = 1) }, icon = { Icon(
            Icons.Default.People, null) })
        // The count reflects the flattened question list from the current UI state, so it updates
        // whenever that state changes. An empty list shows zero.
        Tab(selected = selectedTabOf(selectedTabDelegate) == 2, onClick = {
            setSelectedTab(selectedTabDelegate,2)
        }, text = { Text("Questions (${uiStateOf(uiStateDelegate).flatQuestions.size})", fontSize = 11.5.sp,
            fontWeight = if (selectedTabOf(selectedTabDelegate) == 2) FontWeight.Bold else FontWeight.Normal, maxLines = 1) }, icon = { Icon(
            Icons.Default.QuestionAnswer, null) })
        // Config carries no count. Its icon is explicitly sized to 14 dp while the others use the
        // default size.
        Tab(selected = selectedTabOf(selectedTabDelegate) == 3, onClick = {
            setSelectedTab(selectedTabDelegate,3)
        }, text = {
            Text("Config", fontSize = 11.5.sp,
                fontWeight = if (selectedTabOf(selectedTabDelegate) == 3) FontWeight.Bold else FontWeight.Normal, maxLines = 1)
        }, icon = { Icon(Icons.Default.Settings, null, modifier = Modifier.size(14.dp)) })
    }
}
