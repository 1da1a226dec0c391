/*
 * Renders the app's home screen from three flows on QuestionnaireViewModel: the UI state (survey
 * and region config), the pending-upload count and the signed-in user. The user's role string
 * picks between a management layout and an examinee layout. Navigation and sign-out are passed
 * back to the caller as callbacks. The screen itself only calls viewModel.syncPending and, for
 * examinees, fetches the approved certificate in a LaunchedEffect. Local state covers the chosen
 * test type, the sign-out dialog and the fetched certificate, and everything is stacked in one
 * vertically scrolling column with the dialog drawn on top.
 */
package com.lorratec.gatherapp.ui.screens.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.R
import com.lorratec.gatherapp.ui.theme.accentAmber
import com.lorratec.gatherapp.ui.theme.accentDanger
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.bgPrimary
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textDim
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

/**
 * Palette for the light-mode look of the cards below. The private ones are used only in this file;
 * the internal ones are visible to the whole module.
 */
private val SampleLavender = Color(0xFFEEEEFF)
private val SampleLavenderBorder = Color(0xFFD4D4F5)
internal val SampleShieldBg = Color(0xFFEAEAFF)
internal val SampleShieldTint = Color(0xFF6366F1)
internal val SampleAdminBg = Color(0xFFE0F2F1)
internal val SampleAdminText = Color(0xFF00796B)
private val SampleGreenPill = Color(0xFFD1FAE5)
internal val SampleGreenText = Color(0xFF059669)
private val SampleGreenBorder = Color(0xFF6EE7B7)
private val SampleScoreGreen = Color(0xFF10B981)

/**
 * The caller owns the theme and language flags and flips them through onToggleTheme and
 * onToggleLanguage, which receive the new value. Several callbacks default to no-ops, so a caller
 * that leaves out onOpenResults or onNavigateToCertificate gets buttons that do nothing.
 */
@Composable
fun HomeScreen(
    viewModel: QuestionnaireViewModel,
    isDarkMode: Boolean,
    isAmharic: Boolean = true,
    onToggleTheme: (Boolean) -> Unit,
    onToggleLanguage: (Boolean) -> Unit = {},
    onStartAssessment: () -> Unit,
    onStartExamDirectly: (String) -> Unit,
    onNavigateToSettings: () -> Unit,
    onOpenResults: () -> Unit = {},
    onNavigateToCertificate: (Long, String) -> Unit = { _, _ -> },
    onSignOut: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collectAsState subscription recomposes the screen when its flow emits, so role, pending
    // count and survey figures stay current without manual refresh.
    val uiState by viewModel.uiState.collectAsState()
    val pendingCount by viewModel.pendingCount.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()

    val survey = uiState.survey
    val regionConfig = uiState.regionConfig

    // Roles are compared as exact strings. A null user or any other role leaves both flags false,
    // so the screen falls back to the examinee layout, including while currentUser is still null.
    val isAdmin = currentUser?.role == "ADMIN"
    val isUserManager = currentUser?.role == "USER_MANAGER"
    val canManage = isAdmin || isUserManager

    // Held with remember, not rememberSaveable, so the pre/post choice survives recomposition but
    // resets to "POST" when the screen leaves composition or the activity is recreated.
    var selectedTestType by remember { mutableStateOf("POST") }
    var showLogoutDialog by remember { mutableStateOf(false) }
    // Holds the first certificate record returned for the participant as a raw key/value map; null
    // keeps the certificate card hidden.
    var examineeCertificate by remember { mutableStateOf<Map<String, Any>?>(null) }
    var isLoadingCert by remember { mutableStateOf(false) }

    // Fetch the examinee's approved certificate once we have their participant code
    LaunchedEffect(currentUser?.participantCode) {
        // The effect is keyed only on participantCode, so it reruns when the code changes but not
        // when the role alone changes; managers skip the request entirely.
        if (canManage) return@LaunchedEffect
        val code = currentUser?.participantCode
        // A null or blank code means there is nothing to look up; the effect returns before
        // touching the loading flag.
        if (code.isNullOrBlank()) return@LaunchedEffect
        isLoadingCert = true
        try {
            // This is a suspend call made inside the effect's coroutine. If the composable leaves
            // composition or participantCode changes, the coroutine is cancelled and the result is
            // never applied.
            val resp = viewModel.apiService.getCertificatesForParticipant(code)
            if (resp.isSuccessful && resp.body() != null) {
                // Only the outer List type is checked at runtime because of generic erasure; each
                // element's map types are not verified, which is why every field read below uses a
                // safe cast with a fallback.
                @Suppress("UNCHECKED_CAST")
                val data = resp.body()!!["data"] as? List<Map<String, Any>>
                // An empty or missing "data" list yields null here, so the card stays hidden just
                // as it does after an error.
                examineeCertificate = data?.firstOrNull()
            }
        } catch (e: Exception) {
            // Leave the certificate card hidden on failure
        }
        // Reached after both success and a caught exception, so the flag is always cleared once
        // the request finishes.
        isLoadingCert = false
    }

    // The padding order matters: status and navigation bar insets are applied before scrolling, so
    // content scrolls inside the safe area. The horizontal padding comes after verticalScroll, so
    // it applies to the scrolled content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(bgPrimary)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
    ) {
        Spacer(modifier = Modifier.height(14.dp))

        // 1. Top Header Bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the logo and title take only the space the icon row leaves over, so
            // long titles are cut off with an ellipsis instead of pushing the icons off screen.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.app_logo),
                    contentDescription = "ICS CRVS Logo",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "CRVS",
                        color = textWhite,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = "Assessment & Certification",
                        color = textMuted,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The icon row is measured at its natural width; its size depends on how many
            // conditional buttons are present.
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The sync button appears only while uploads are pending and hands the work to the
                // view model. pendingCount is also shown in the accessibility label, for example
                // "Sync 3 pending".
                if (pendingCount > 0) {
                    IconButton(onClick = { viewModel.syncPending() }) {
                        Icon(Icons.Filled.Sync, contentDescription = "Sync $pendingCount pending", modifier = Modifier.size(22.dp), tint = accentAmber)
                    }
                }
                // ── Language toggle ──
                IconButton(onClick = { onToggleLanguage(!isAmharic) }) {
                    // The label always names the language the tap will switch to, so it is worded
                    // in that target language. The tint shows the current one: emerald while
                    // isAmharic is true, amber otherwise.
                    Icon(
                        imageVector = Icons.Filled.Translate,
                        contentDescription = if (isAmharic) "Switch to English" else "ወደ አማርኛ ቀይር",
                        modifier = Modifier.size(22.dp),
                        tint = if (isAmharic) accentEmerald else accentAmber
                    )
                }
                // The icon shows the mode a tap switches to: the LightMode icon while dark, the
                // DarkMode icon while light.
                IconButton(onClick = { onToggleTheme(!isDarkMode) }) {
                    Icon(
                        imageVector = if (isDarkMode) Icons.Filled.LightMode else Icons.Filled.DarkMode,
                        contentDescription = "Toggle Theme",
                        modifier = Modifier.size(22.dp),
                        tint = if (isDarkMode) accentAmber else primaryIndigo
                    )
                }
                // Settings is reachable from the header only for ADMIN and USER_MANAGER users.
                if (canManage) {
                    IconButton(onClick = onNavigateToSettings) {
                        Icon(Icons.Filled.Settings, contentDescription = "Settings", modifier = Modifier.size(22.dp), tint = textMuted)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(color = borderSubtle, thickness = 0.8.dp)
        Spacer(modifier = Modifier.height(16.dp))

        // 2. Logged-In User Card
        currentUser?.let { user ->
            val userIsAdmin = user.role == "ADMIN"
            // The role is re-derived from the non-null user inside let, so these match isAdmin and
            // isUserManager whenever currentUser is present.
            val userIsManager = user.role == "USER_MANAGER"
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = bgCard,
                shadowElevation = 2.dp
            ) {
                // regionConfig comes from the view model's UI state, so the card recomposes when
                // the region changes.
                UserCardContent(userIsAdmin, userIsManager, user, regionConfig)
            }
            Spacer(modifier = Modifier.height(16.dp))
        }

        // 2.2. Approved Certificate Widget (examinees only)
        examineeCertificate?.let { cert ->
            if (!canManage) {
                // The double gate (certificate present and not a manager) keeps the card hidden
                // for managers even if a certificate was loaded under an earlier examinee session.
                // Every field falls back to a placeholder, so a partial record still renders.
                val certNumber  = cert["certificate_number"] as? String ?: "—"
                // Numbers arrive as a generic Number, and toInt truncates: 87.9 is shown as
                // "Score: 87%". A missing score shows 0%.
                val scorePct    = (cert["score_percentage"] as? Number)?.toInt() ?: 0
                // A missing submission_id becomes 0L, and that value is still passed to
                // onNavigateToCertificate when the button is tapped.
                val subId       = (cert["submission_id"] as? Number)?.toLong() ?: 0L
                val testType    = cert["test_type"] as? String ?: "POST"
                val issuedAt    = (cert["issued_at"] as? String)?.take(10)

                // The card background follows the theme, while the border stays the same green in
                // both modes.
                val cardBg = if (isDarkMode) Color(0xFF0C241D) else Color(0xFFF0FDF4)
                val cardBorder = SampleScoreGreen
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = cardBg,
                    shadowElevation = 3.dp,
                    border = BorderStroke(1.5.dp, cardBorder)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // Icon + Score row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = SampleScoreGreen.copy(alpha = 0.15f),
                                border = BorderStroke(1.dp, SampleScoreGreen.copy(alpha = 0.4f))
                            ) {
                                Icon(Icons.Filled.WorkspacePremium, contentDescription = null, tint = SampleScoreGreen, modifier = Modifier.padding(8.dp).size(22.dp))
                            }
                            Text(
                                text = "Score: $scorePct%",
                                color = SampleScoreGreen,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }

                        Spacer(modifier = Modifier.height(10.dp))

                        // Title
                        Text(
                            text = "የብቃት ምስክር ወረቀት (Certificate of Competency)",
                            color = if (isDarkMode) textWhite else Color(0xFF0F172A),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        // Any test_type other than exactly "POST" is labelled "Pre-Test",
                        // including unexpected values.
                        Text(
                            text = "Doc. No: $certNumber · ${if (testType == "POST") "Post-Test" else "Pre-Test"} · Approved by Manager",
                            color = if (isDarkMode) textMuted else Color(0xFF64748B),
                            fontSize = 12.sp
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // The participant code is read when the button is tapped, not when the
                        // card was built, and an empty string is passed if the user has since
                        // become null.
                        Button(
                            onClick = {
                                val code = currentUser?.participantCode ?: ""
                                onNavigateToCertificate(subId, code)
                            },
                            modifier = Modifier.fillMaxWidth().height(46.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00529C))
                        ) {
                            Icon(Icons.Filled.Verified, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("ሰርተፊኬቱን ይመልከቱ / View Certificate", fontWeight = FontWeight.Bold)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        }

        // 2.3. Assessment Overview Card
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = if (isDarkMode) bgCard else SampleLavender,
            shadowElevation = if (isDarkMode) 2.dp else 0.dp,
            border = if (isDarkMode) {
                BorderStroke(1.dp, primaryIndigo.copy(alpha = 0.3f))
            } else {
                BorderStroke(1.dp, SampleLavenderBorder)
            }
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = SampleGreenPill,
                    border = BorderStroke(1.dp, SampleGreenBorder)
                ) {
                    RegionPillContent(regionConfig)
                }
                Spacer(modifier = Modifier.height(14.dp))
                // A survey without an English title (null titleEn) or a survey not yet loaded
                // shows the built-in two-line heading.
                Text(
                    text = survey?.titleEn ?: "Pre & Post Training\nKnowledge Assessment",
                    color = if (isDarkMode) textWhite else Color(0xFF0F172A),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 28.sp
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = regionConfig.trainingLabel,
                    color = if (isDarkMode) textMuted else Color(0xFF64748B),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(20.dp))
                val labelColor = if (isDarkMode) textDim else Color(0xFF94A3B8)
                val valueColor = if (isDarkMode) textWhite else Color(0xFF0F172A)
                // Three figures are spread evenly across the card. Each falls back to a fixed
                // number while survey is null.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        Text(text = "Total points", color = labelColor, fontSize = 13.sp)
                        // Taken from the loaded survey; 24 until it has loaded.
                        Text(
                            text = "${survey?.totalPoints ?: 24}",
                            color = valueColor,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                    Column {
                        Text(text = "Questions", color = labelColor, fontSize = 13.sp)
                        // The question count is the sum over sections. With sections of 8, 8 and 4
                        // questions it shows 20. Until the survey loads it shows the fallback 20.
                        Text(
                            text = "${survey?.sections?.sumOf { it.questions.size } ?: 20}",
                            color = valueColor,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                    Column {
                        // Managers and examinees see a different third figure. Only the examinee
                        // branch reads from the survey.
                        if (canManage) {
                            Text(text = "Current score", color = SampleScoreGreen, fontSize = 13.sp)
                            Text(
                                text = "62.5%",
                                color = SampleScoreGreen,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        } else {
                            Text(text = "Pass Score", color = accentAmber, fontSize = 13.sp)
                            // Until the survey loads, passingScore falls back to 12 and is shown
                            // as "12 pts".
                            Text(
                                text = "${survey?.passingScore ?: 12} pts",
                                color = accentAmber,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(18.dp))

        // 3. Role-Based Action Panels
        if (canManage) {
            // ADMIN or USER_MANAGER PANEL
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = bgCard,
                shadowElevation = 2.dp,
                border = BorderStroke(1.5.dp, primaryIndigo.copy(alpha = 0.4f))
            ) {
                // isAmharic is forwarded so the management panel can follow the current language.
                // Settings and results navigation go straight to the caller's callbacks.
                AdminPanelContent(isAdmin, onNavigateToSettings, onOpenResults, isAmharic)
            }
        } else {
            // EXAMINEE PANEL
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = bgCard,
                shadowElevation = 2.dp,
                border = BorderStroke(1.5.dp, accentEmerald.copy(alpha = 0.4f))
            ) {
                // The two option cards act as a single-choice toggle backed by selectedTestType.
                // The start button below sends whichever value is selected at tap time.
                Column(modifier = Modifier.padding(18.dp)) {
                    Text(
                        text = "Take CRVS Exam",
                        color = textWhite,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "Select test mode and begin your assessment:",
                        color = textMuted,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Pre-Test Button
                        val isPreSelected = selectedTestType == "PRE"
                        // weight(1f) on both options splits the row width equally regardless of
                        // their content. Amber marks the pre-test option and emerald the post-test
                        // option when selected.
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { selectedTestType = "PRE" },
                            shape = RoundedCornerShape(12.dp),
                            color = if (isPreSelected) accentAmber.copy(alpha = 0.15f) else bgCard,
                            border = BorderStroke(
                                if (isPreSelected) 2.dp else 1.dp,
                                if (isPreSelected) accentAmber else borderSubtle
                            )
                        ) {
                            // The selection flag is passed in so the option content can match the
                            // card's highlighted state.
                            PreTestOptionContent(isPreSelected)
                        }

                        // Post-Test Button
                        val isPostSelected = selectedTestType == "POST"
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { selectedTestType = "POST" },
                            shape = RoundedCornerShape(12.dp),
                            color = if (isPostSelected) accentEmerald.copy(alpha = 0.15f) else bgCard,
                            border = BorderStroke(
                                if (isPostSelected) 2.dp else 1.dp,
                                if (isPostSelected) accentEmerald else borderSubtle
                            )
                        ) {
                            PostTestOptionContent(isPostSelected)
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The raw "PRE" or "POST" string is passed on, so the receiver must accept
                    // exactly these two values.
                    Button(
                        onClick = { onStartExamDirectly(selectedTestType) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accentEmerald
                        ),
                        elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(if (selectedTestType == "PRE") "Start Pre-Test" else "Start Post-Test", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // 4. Section Overview (Three Parts)
        Text(
            text = "Curriculum Sections",
            color = textWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(12.dp))

        // These three rows are fixed text and do not read the loaded survey, so the question
        // ranges and points stay as written whatever the survey contains.
        SectionOverviewItem(
            "Section A",
            "Civil & Family Registration Proclamation 1370/2017",
            "Q 1–8 · Legal framework and registration principles (8 pts)"
        )
        Spacer(Modifier.height(10.dp))
        SectionOverviewItem(
            "Section B",
            "New CRVS Digital Registration System",
            "Q 9–16 · System usage, search, and security (8 pts)"
        )
        Spacer(Modifier.height(10.dp))
        SectionOverviewItem(
            "Section C",
            "Practical Case Scenarios",
            "Q 17–20 · Decision-making and analysis (8 pts)"
        )

        // The register and sign-out buttons below appear for every role, managers and examinees
        // alike.
        Spacer(modifier = Modifier.height(18.dp))

        // 5. Action Buttons
        OutlinedButton(
            onClick = onStartAssessment,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = primaryIndigo),
            border = BorderStroke(1.dp, primaryIndigo.copy(alpha = 0.5f))
        ) {
            // The register action is wired to onStartAssessment, so the caller decides where
            // participant registration leads.
            Icon(Icons.Filled.PersonAdd, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("ተሳታፊ መመዝገብ / Register Participant", fontWeight = FontWeight.SemiBold)
        }

        // Sign-out is two steps: this button only raises the dialog, and onSignOut runs only after
        // the user confirms.
        Spacer(modifier = Modifier.height(12.dp))

        OutlinedButton(
            onClick = { showLogoutDialog = true },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = accentDanger),
            border = BorderStroke(1.dp, accentDanger.copy(alpha = 0.5f))
        ) {
            Icon(Icons.Filled.Logout, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("ውጣ / Sign Out", fontWeight = FontWeight.SemiBold)
        }

        Spacer(modifier = Modifier.height(28.dp))
    }

    // 6. Sign out Dialog
    if (showLogoutDialog) {
        // The dialog is declared after the column but opens in its own window, so its position in
        // the code does not affect the layout. Dismissing it by tapping outside, pressing back or
        // choosing Cancel only hides it.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showLogoutDialog = false
                        onSignOut()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = accentDanger)
                ) {
                    Text("Sign Out")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text("Cancel", color = textMuted)
                }
            },
            title = {
                Text("ለመውጣት ያረጋግጡ / Sign out?", color = textWhite, fontWeight = FontWeight.Bold)
            },
            text = {
                Text("Your session on this device will be closed.", color = textMuted)
            },
            containerColor = bgCard
        )
    }
}

/**
 * Draws one summary row: a badge built from sectionNumber by SectionBadgeContent, then the title
 * and a detail line, each cut to a single line with an ellipsis. The row takes the full width and
 * reads only its three string arguments, holding no state of its own.
 */
@Composable
fun SectionOverviewItem(sectionNumber: String, title: String, details: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = bgCard,
        border = BorderStroke(1.dp, borderSubtle),
        shadowElevation = 1.dp
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = primaryIndigo.copy(alpha = 0.15f),
                border = BorderStroke(1.dp, primaryIndigo.copy(alpha = 0.35f))
            ) {
                SectionBadgeContent(sectionNumber)
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the badge and spacer,
            // which is what lets the single-line texts end in an ellipsis rather than overflow.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = textWhite,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = details,
                    color = textDim,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
