/*
 * Builds the settings screen: a top bar, a tab row and one lazy list whose items depend on the
 * selected tab (0 results, 1 users, 2 questions, any other index config). SettingsScreen owns all
 * screen state as remembered MutableState holders and passes the holders themselves into the item
 * builders, which read and write them. The dialogs drawn after the list open whenever a holder
 * such as submissionToDelete or userToEditRole becomes non-null, and close by setting it back to
 * null. Results are narrowed on every recomposition by filterSubmissions. It keeps a record only
 * if the trimmed query is empty or found, ignoring case, in its code, place or role; its test type
 * must match ignoring case and its band must match exactly, with "ALL" passing any type or band.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.QuestionOption
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.ui.theme.accentDanger
import com.lorratec.gatherapp.ui.theme.appColors
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.bgPrimary
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

/** Results shown under the search text (code, place or role), the test type and the band. */
internal fun filterSubmissions(all: List<SubmissionRecordItem>, query: String, testType: String, band: String) = all.filter { s ->
    val q = query.trim()
    (q.isEmpty() || listOfNotNull(s.participantCode, s.weredaKebele, s.role).any { it.contains(q, ignoreCase = true) }) &&
        (testType == "ALL" || s.testType.equals(testType, ignoreCase = true)) &&
        (band == "ALL" || s.performanceBand == band)
}

/**
 * Shared by the two delete confirmations and the sign-out confirmation; confirm uses the danger
 * colour, while Cancel and a tap outside both call onDismiss, so each caller clears its own state
 * holder in both callbacks.
 */
@Composable
private fun ConfirmDialog(title: String, text: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(containerColor = accentDanger)) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = textMuted) } },
        title = { Text(title, color = textWhite, fontWeight = FontWeight.Bold) },
        text = { Text(text, color = textMuted) },
        containerColor = bgCard
    )
}

/** Settings: the Results, Users, Questions and Config tabs, for ADMIN and USER_MANAGER. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: QuestionnaireViewModel,
    isDarkMode: Boolean,
    onDarkModeToggle: (Boolean) -> Unit,
    onBack: () -> Unit,
    onOpenAnalytics: () -> Unit,
    onOpenCertificate: (Long, String) -> Unit,
    onSignOut: () -> Unit,
) {
    // The context serves Toasts and RegionPreferenceManager; the scope is a coroutine scope tied
    // to this composable and handed to the results builders.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember, not rememberSaveable: after the activity is recreated the screen opens again
    // on tab 0, which is why AppFlowTest taps Config again after recreate().
    val selectedTab = remember { mutableIntStateOf(0) }
    // Each collectAsState here recomposes the screen when its view-model flow emits; the State
    // objects themselves are passed down, so builders read the latest value.
    val submissions = viewModel.submissions.collectAsState()
    val users = viewModel.users.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    val currentUser = viewModel.currentUser.collectAsState()
    val isLoadingSubmissions = viewModel.isLoadingSubmissions.collectAsState()

    // The view model's first loads ran before a user signed in; the lists load again here.
    LaunchedEffect(Unit) {
        viewModel.loadSubmissions()
        viewModel.loadUsers()
        // LaunchedEffect(Unit) runs once each time the screen enters composition; submissions and
        // users are always reloaded, but survey 1 is fetched only when none is loaded yet.
        if (uiState.value.survey == null) viewModel.loadSurvey(1)
    }

    // These holders live only while the screen is composed; for the nullable ones, a non-null
    // value is what opens the matching dialog at the end of this function.
    val isExportingAllPdf = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val filterTestType = remember { mutableStateOf("ALL") }
    val bandFilter = remember { mutableStateOf("ALL") }
    val exportingSingleId = remember { mutableStateOf<Long?>(null) }
    val submissionToDelete = remember { mutableStateOf<SubmissionRecordItem?>(null) }
    val userToEditRole = remember { mutableStateOf<User?>(null) }
    val userToDelete = remember { mutableStateOf<User?>(null) }
    // Starting value only; the LaunchedEffect in the role dialog overwrites it with the chosen
    // user's role each time a different user is picked.
    val selectedRole = remember { mutableStateOf("EXAMINEE") }
    // Editor buffers: the Edit button fills promptAm, promptEn, points (as text) and
    // editableOptions from a question before setting editingQuestion, so typing changes these
    // copies rather than the Question object.
    val editingQuestion = remember { mutableStateOf<Question?>(null) }
    val promptAm = remember { mutableStateOf("") }
    val promptEn = remember { mutableStateOf("") }
    val points = remember { mutableStateOf("") }
    val editableOptions = remember { mutableStateOf<List<QuestionOption>>(emptyList()) }
    val isSaving = remember { mutableStateOf(false) }
    val showSignOutConfirm = remember { mutableStateOf(false) }
    // remember(region) rebuilds each field whenever regionConfig changes by equality, so after a
    // new config is emitted the inputs show the stored values and unsaved typing is dropped; an
    // unchanged config keeps typed text across recompositions.
    val region = uiState.value.regionConfig
    // Only builds a fresh state; the remember around each call is what keeps it.
    fun field(value: String) = mutableStateOf(value)
    val regRegionName = remember(region) { field(region.regionName) }
    val regAgencyName = remember(region) { field(region.agencyName) }
    val regCountry = remember(region) { field(region.country) }
    val regProclamation = remember(region) { field(region.proclamation) }
    val regTrainingLabel = remember(region) { field(region.trainingLabel) }
    val regDefaultWereda = remember(region) { field(region.defaultWereda) }
    val regDefaultKebele = remember(region) { field(region.defaultKebele) }
    val regKebeleSuggestions = remember(region) { field(region.kebeleSuggestions) }
    // Read from NetworkClient once and with no key, so a later change to baseUrl elsewhere does
    // not refresh this field while the screen stays composed.
    val serverUrl = remember { mutableStateOf(NetworkClient.baseUrl) }

    // Example: query "  ab " is trimmed to "ab" and matches participantCode "AB-12"; a
    // filterTestType of "post" passes a record typed "POST", but band is compared exactly, so
    // "strong" would not match "STRONG".
    val filtered = filterSubmissions(submissions.value, searchQuery.value, filterTestType.value, bandFilter.value)

    Column(Modifier.fillMaxSize().background(bgPrimary).statusBarsPadding()) {
        TopAppBar(
            title = { Text("Settings (ቅንብሮች)", color = textWhite, fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = textWhite) } },
            actions = { IconButton(onClick = onOpenAnalytics) { Icon(Icons.Filled.Analytics, "Analytics", tint = primaryIndigo) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = bgPrimary)
        )
        // SettingsTabsContent returns a composable that is called at once inside TabRow; it
        // receives selectedTab itself, the holder whose index both selectedTabIndex and the when
        // below read.
        TabRow(selectedTabIndex = selectedTab.intValue, containerColor = bgCard, contentColor = primaryIndigo) {
            SettingsTabsContent(selectedTab, submissions, users, uiState)()
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
            when (selectedTab.intValue) {
                0 -> {
                    item {
                        // The header builder gets the same search and filter holders used to
                        // compute filtered, so changing them there re-filters the rows below.
                        with(SettingsScreenSubmissionsItem(scope, filtered, submissions, context, uiState, onOpenAnalytics,
                            isLoadingSubmissions, isExportingAllPdf, searchQuery, filterTestType, bandFilter)) { Content() }
                    }
                    // Built once per composition and then called for each index with the item
                    // scope; it is given the same filtered list, so index refers to that list.
                    val rows = SubmissionListItemContent(filtered, uiState, scope, context, onOpenCertificate, currentUser, viewModel, exportingSingleId, submissionToDelete)
                    // Keyed by submission id so each row keeps its item state when filtering or a
                    // deletion shifts positions; the Spacer puts 8 dp above every row, the first
                    // one under the header included.
                    items(filtered.size, key = { filtered[it].id }) { index ->
                        Spacer(Modifier.height(8.dp))
                        rows(this, index)
                    }
                }
                1 -> {
                    val rows = UserListItemContent(users.value, currentUser, userToEditRole, userToDelete)
                    // Rows are keyed by user id; UserListItemContent gets the role-edit and delete
                    // holders, whose non-null values open the dialogs at the end of this function.
                    items(users.value.size, key = { users.value[it].id }) { index -> rows(this, index) }
                }
                // item(...) returns Unit, which is not null, so the ?: branch runs only when no
                // question is being edited.
                2 -> editingQuestion.value?.let { q ->
                    // The editor takes the place of the list until it is saved or cancelled.
                    item(key = "editor") {
                        Surface(shape = RoundedCornerShape(16.dp), color = bgCard) {
                            QuestionEditor(q, MaterialTheme.appColors, promptAm, promptEn, points, editableOptions, viewModel, context, editingQuestion, isSaving)()
                        }
                    }
                } ?: items(uiState.value.flatQuestions.size) { index ->
                    val (section, q) = uiState.value.flatQuestions[index]
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // flatQuestions pairs each question with its section label,
                            // destructured above. Example: question 3 worth 2 points in section
                            // "A" reads "Q3 · <type> · 2 pts · A".
                            Text("Q${q.questionNumber} · ${q.type.name} · ${q.points} pts · $section", color = textMuted, fontSize = 11.sp)
                            Text(q.promptEn, color = textWhite, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            Text(q.promptAm, color = textMuted, fontSize = 12.sp)
                        }
                        // Copies the question into the editor buffers, with null options becoming
                        // an empty list, before setting editingQuestion, so the editor opens
                        // already filled instead of showing the previous question's text.
                        TextButton(onClick = {
                            promptAm.value = q.promptAm; promptEn.value = q.promptEn; points.value = q.points.toString()
                            editableOptions.value = q.options.orEmpty(); editingQuestion.value = q
                        }) { Text("Edit Q${q.questionNumber}", color = primaryIndigo) }
                    }
                }
                else -> item {
                    // The config tab gets the region field holders, the stored region, the
                    // preference manager, serverUrl and showSignOutConfirm; setting that flag to
                    // true opens the sign-out dialog below.
                    with(SettingsItemContent(isDarkMode, onDarkModeToggle, regRegionName, regAgencyName, regCountry, regProclamation,
                        regTrainingLabel, regDefaultWereda, regDefaultKebele, regKebeleSuggestions, MaterialTheme.appColors, viewModel,
                        RegionPreferenceManager.getInstance(context), context, region, serverUrl, showSignOutConfirm)) { Content() }
                }
            }
        }
    }

    // Both delete dialogs clear their holder before calling the view model, so they close at once;
    // only a failure is reported, as a long Toast with the error text.
    submissionToDelete.value?.let { sub ->
        ConfirmDialog("Delete submission?", "${sub.participantCode} · ${sub.testType} will be removed.", "Delete", onConfirm = {
            submissionToDelete.value = null
            viewModel.deleteSubmission(sub.id) { ok, err -> if (!ok) Toast.makeText(context, "Error: $err", Toast.LENGTH_LONG).show() }
        }, onDismiss = { submissionToDelete.value = null })
    }
    userToDelete.value?.let { user ->
        ConfirmDialog("Delete user?", "@${user.username} will lose access.", "Delete", onConfirm = {
            userToDelete.value = null
            viewModel.deleteUser(user.id) { ok, err -> if (!ok) Toast.makeText(context, "Error: $err", Toast.LENGTH_LONG).show() }
        }, onDismiss = { userToDelete.value = null })
    }
    // LaunchedEffect(user) restarts only when a different user is chosen, so the role picker
    // starts on that user's current role instead of the previous pick or EXAMINEE.
    userToEditRole.value?.let { user ->
        LaunchedEffect(user) { selectedRole.value = user.role }
        Dialog(onDismissRequest = { userToEditRole.value = null }) {
            // ChangeRoleCard also receives userToEditRole, the holder that keeps this dialog open;
            // a tap outside clears it through onDismissRequest.
            ChangeRoleCard(user, selectedRole, viewModel, context, userToEditRole)
        }
    }
    // The flag is reset before onSignOut runs, so the dialog is not left showing when the caller
    // changes screens.
    if (showSignOutConfirm.value) {
        ConfirmDialog("ለመውጣት ያረጋግጡ / Sign out?", "Your session on this device will be closed.", "Sign Out", onConfirm = {
            showSignOutConfirm.value = false
            onSignOut()
        }, onDismiss = { showSignOutConfirm.value = false })
    }
}
