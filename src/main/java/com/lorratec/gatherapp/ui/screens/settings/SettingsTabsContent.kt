/*
 * Draws the four settings tabs (Results, Users, Questions and Config) as an object whose invoke
 * emits them into the caller's layout. The selected index lives in the shared selectedTab state.
 * Each tab reads it to decide its selection and bold label, and writes its own fixed index on
 * click. Label counts come from the submissions, users and uiState holders, so they recompose when
 * those values change.
 */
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
    private val selectedTab: MutableIntState,
    private val submissions: State<List<SubmissionRecordItem>>,
    private val users: State<List<User>>,
    private val uiState: State<QuestionnaireUiState>
): @Composable (() -> Unit) {
    /**
     * Implementing the composable function type lets a caller invoke an instance directly inside
     * its own composable content.
     */
    @Composable
    override fun invoke() {
        // Index 0 shows submissions.value.size, for example "Results (12)" for twelve records, and
        // maxLines = 1 keeps each label on a single line.
        Tab(selected = selectedTab.intValue == 0, onClick = {
            selectedTab.intValue = 0
        }, text = { Text("Results (${submissions.value.size})", fontSize = 11.5.sp,
            fontWeight = if (selectedTab.intValue == 0) FontWeight.Bold else FontWeight.Normal, maxLines = 1) }, icon = { Icon(
            Icons.Default.Assessment, null) })
        Tab(selected = selectedTab.intValue == 1, onClick = {
            selectedTab.intValue = 1
        }, text = { Text("Users (${users.value.size})", fontSize = 11.5.sp,
            fontWeight = if (selectedTab.intValue == 1) FontWeight.Bold else FontWeight.Normal, maxLines = 1) }, icon = { Icon(
            Icons.Default.People, null) })
        // Index 2 counts uiState.flatQuestions, so it follows the questions in the current
        // questionnaire state.
        Tab(selected = selectedTab.intValue == 2, onClick = {
            selectedTab.intValue = 2
        }, text = { Text("Questions (${uiState.value.flatQuestions.size})", fontSize = 11.5.sp,
            fontWeight = if (selectedTab.intValue == 2) FontWeight.Bold else FontWeight.Normal, maxLines = 1) }, icon = { Icon(
            Icons.Default.QuestionAnswer, null) })
        // Index 3 shows no count, and it is the only tab that sets an icon size (14 dp), while the
        // others keep Icon's default.
        Tab(selected = selectedTab.intValue == 3, onClick = {
            selectedTab.intValue = 3
        }, text = {
            Text("Config", fontSize = 11.5.sp,
                fontWeight = if (selectedTab.intValue == 3) FontWeight.Bold else FontWeight.Normal, maxLines = 1)
        }, icon = { Icon(Icons.Default.Settings, null, modifier = Modifier.size(14.dp)) })
    }
}
