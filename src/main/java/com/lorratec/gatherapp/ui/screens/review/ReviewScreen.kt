/*
 * Shows a read-only summary of the questionnaire before it is sent, driven entirely by the view
 * model's uiState and currentUser flows. It counts the flattened questions that have a non-blank
 * option, a rating or non-blank text. That count appears in chips and a progress bar, and each
 * question is listed with a short answer summary. Tapping a row sends its list index back through
 * onJumpToQuestion, and the submit button calls submitAssessment and forwards a non-null response
 * to onSubmitSuccess. Every label switches between Amharic and English on uiState.isAmharic, and
 * admin roles see wording about the score.
 */
package com.lorratec.gatherapp.ui.screens.review

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.ui.theme.AccentAmber
import com.lorratec.gatherapp.ui.theme.AccentDanger
import com.lorratec.gatherapp.ui.theme.AccentEmerald
import com.lorratec.gatherapp.ui.theme.BgCard
import com.lorratec.gatherapp.ui.theme.BgPrimary
import com.lorratec.gatherapp.ui.theme.BorderSubtle
import com.lorratec.gatherapp.ui.theme.PrimaryIndigo
import com.lorratec.gatherapp.ui.theme.TextMuted
import com.lorratec.gatherapp.ui.theme.TextWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

/**
 * The opt-in is needed because the metadata chips are laid out with FlowRow, which is marked with
 * the experimental layout annotation.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReviewScreen(
    viewModel: QuestionnaireViewModel,
    onJumpToQuestion: (Int) -> Unit,
    onSubmitSuccess: (SubmissionResponse) -> Unit,
    onBackToQuestions: () -> Unit,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen on every new state the view model emits, so the counts
    // and summaries below are recomputed each time and always reflect the current answers map.
    val uiState by viewModel.uiState.collectAsState()
    val isAmharic = uiState.isAmharic
    val currentUser by viewModel.currentUser.collectAsState()
    // Only the exact role strings "ADMIN" and "USER_MANAGER" count, and a null user gives false;
    // the flag changes only the submit button's wording.
    val isAdmin = currentUser?.role == "ADMIN" || currentUser?.role == "USER_MANAGER"

    val flatQuestions = uiState.flatQuestions
    val answers = uiState.answers

    // An entry counts as answered when it has a non-blank selected option, any non-null rating, or
    // non-blank text. A missing entry or whitespace-only text does not count. The rule matches
    // isAnswered in the list, so the chip total and the row colours agree.
    val answeredCount = flatQuestions.count { (_, question) ->
        val input = answers[question.id]
        input?.selectedOptionKey?.isNotBlank() == true || input?.ratingValue != null || input?.answerText?.isNotBlank() == true
    }

    // The empty check avoids dividing by zero; for example, 7 answered out of 10 gives 0.7f for
    // the bar.
    val progressRate = if (flatQuestions.isNotEmpty()) {
        answeredCount.toFloat() / flatQuestions.size
    } else 0f

    // "N/A" is shown when there is no participant or its code is null.
    val participantCode = uiState.participant?.participantCode ?: "N/A"

    // The column fills the screen and pads for the status and navigation bars. The list inside
    // takes the leftover height through weight(1f), so the two buttons stay at the bottom however
    // many questions there are.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BgPrimary)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(modifier = Modifier.height(14.dp))

        // Header Title
        Text(
            text = if (isAmharic) "መልሶችን ይከልሱ (Review Answers)" else "Review Answers",
            color = TextWhite,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.ExtraBold
        )
        Text(
            text = if (isAmharic) "ማንኛውንም ጥያቄ ጠቅ በማድረግ መልስዎን ማስተካከል ይችላሉ" else "Click any question to edit your answer",
            color = TextMuted,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Metadata Chips (Participant, Pre/Post, Count)
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Participant ID
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(BgCard)
                    .border(1.dp, BorderSubtle, RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) {
                Text(
                    text = "ተሳታፊ፦ $participantCode",
                    color = TextWhite,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }

            // Pre/Post Badge
            val testTypeText = if (uiState.testType == "POST") {
                if (isAmharic) "ድህረ-ሙከራ (POST)" else "Post-Test (POST)"
            } else {
                if (isAmharic) "ቅድመ-ሙከራ (PRE)" else "Pre-Test (PRE)"
            }
            // Only the exact value "POST" selects the post-test label and emerald colour. Any
            // other value, including null, falls to the pre-test label in amber, and the badge
            // text and colour use the same comparison.
            val testColor = if (uiState.testType == "POST") AccentEmerald else AccentAmber

            // The badge tints its background and border with the test colour at 15% and 30% alpha,
            // so the fill matches its text colour.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(testColor.copy(alpha = 0.15f))
                    .border(1.dp, testColor.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) {
                Text(
                    text = testTypeText,
                    color = testColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }

            // Progress Chip
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(PrimaryIndigo.copy(alpha = 0.15f))
                    .border(1.dp, PrimaryIndigo.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) {
                val answeredChipText = if (isAmharic) " ተመልሷል" else " answered"
                // With 7 of 10 questions answered in English this reads "7 / 10 answered".
                Text(
                    text = "$answeredCount / ${flatQuestions.size}${answeredChipText}",
                    color = PrimaryIndigo,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }
        }

        // The bar below reads progressRate through a lambda. It turns emerald only when every
        // question is answered and the list is non-empty, so an empty questionnaire stays indigo
        // instead of showing 0 of 0 as complete.
        Spacer(modifier = Modifier.height(10.dp))

        // Progress Bar
        LinearProgressIndicator(
            progress = { progressRate },
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp)),
            color = if (answeredCount == flatQuestions.size && flatQuestions.isNotEmpty()) AccentEmerald else PrimaryIndigo,
            trackColor = BorderSubtle
        )

        Spacer(modifier = Modifier.height(14.dp))

        // Q&A List View
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // itemsIndexed gives the item's position in flatQuestions, and that position is what
            // onJumpToQuestion receives. It is not question.id or questionNumber, and the first
            // element of each pair is ignored.
            itemsIndexed(
                items = flatQuestions
            ) { index, (_, question) ->
                val answerInput = answers[question.id]
                // This repeats the answeredCount rule for one row, so a row counted as answered
                // above is also drawn in the answered colour here.
                val isAnswered = answerInput != null && (
                        answerInput.selectedOptionKey?.isNotBlank() == true ||
                                answerInput.ratingValue != null ||
                                answerInput.answerText?.isNotBlank() == true
                        )

                // The branches are checked in a fixed order: option, then rating, then text. An
                // entry holding both an option and text shows only the option. For example, a
                // rating of 4 reads "Rating: 4 / 5".
                val answerSummaryText = when {
                    answerInput?.selectedOptionKey?.isNotBlank() == true -> {
                        val selectPrefix = if (isAmharic) "አማራጭ: " else "Choice: "
                        "$selectPrefix${answerInput.selectedOptionKey}"
                    }
                    answerInput?.ratingValue != null -> {
                        val ratePrefix = if (isAmharic) "ደረጃ: " else "Rating: "
                        "$ratePrefix${answerInput.ratingValue} / 5"
                    }
                    // Only the first 25 characters of the text are kept, followed by "...".
                    answerInput?.answerText?.isNotBlank() == true -> {
                        val textPrefix = if (isAmharic) "ጽሑፍ: " else "Text: "
                        "$textPrefix${answerInput.answerText?.take(25)}..."
                    }
                    else -> {
                        // This is reached for a missing entry or one whose fields are all blank or
                        // null. The summary then takes the danger colour below.
                        if (isAmharic) "መልስ አልተሰጠም (Skipped)" else "Skipped"
                    }
                }

                // clickable comes before padding in the modifier chain, so the padded area of the
                // row also responds to taps.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(BgCard)
                        .border(1.dp, BorderSubtle, RoundedCornerShape(10.dp))
                        .clickable {
                            // The index refers to the flatQuestions order, so the caller must use
                            // the same flattened list to find the question.
                            onJumpToQuestion(index)
                        }
                        .padding(14.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Leading Q-number
                    Text(
                        text = "Q${question.questionNumber}",
                        modifier = Modifier.width(36.dp),
                        color = PrimaryIndigo,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // Text column
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each language falls back to the other prompt when its own is blank. A
                        // row title is empty only when both prompts are blank.
                        val titleText = if (isAmharic) {
                            question.promptAm.ifBlank { question.promptEn }
                        } else {
                            question.promptEn.ifBlank { question.promptAm }
                        }

                        // The title is limited to one line with an ellipsis, so long prompts do
                        // not change the row height.
                        Text(
                            text = titleText,
                            color = TextWhite,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // The colour comes from isAnswered: emerald for an answered entry and the
                        // danger colour for a skipped one.
                        Text(
                            text = answerSummaryText,
                            color = if (isAnswered) AccentEmerald else AccentDanger,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    // Edit Action Tag
                    val editActionText = if (isAmharic) "አስተካክል →" else "Edit →"
                    Text(
                        text = editActionText,
                        color = PrimaryIndigo,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Submit Button
        Button(
            // A failed submit reports null and stays here with the view model's error.
            onClick = { viewModel.submitAssessment { response -> response?.let(onSubmitSuccess) } },
            enabled = !uiState.isSubmitting,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AccentEmerald,
                contentColor = Color.White,
                disabledContainerColor = AccentEmerald.copy(alpha = 0.5f),
                disabledContentColor = Color.White.copy(alpha = 0.7f)
            )
        ) {
            // While isSubmitting is true, the button is disabled through its enabled flag and
            // shows a spinner with a label. The view model's flag is the only thing here that
            // stops repeated taps from starting another submit.
            if (uiState.isSubmitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Admin roles see a message about calculating the score, and everyone else sees a
                // plain sending message.
                val submittingText = if (isAdmin) {
                    if (isAmharic) "ውጤት እየተሰላ ነው..." else "Calculating score..."
                } else {
                    if (isAmharic) "ምላሾች እየተላኩ ነው..." else "Submitting..."
                }
                Text(text = submittingText, color = Color.White, fontWeight = FontWeight.Bold)
            } else {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = null,
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                val btnText = if (uiState.isSubmitting) {
                    if (isAdmin) {
                        if (isAmharic) "ውጤት እየተሰላ ነው..." else "Calculating score..."
                    } else {
                        if (isAmharic) "ምላሾች እየተላኩ ነው..." else "Submitting..."
                    }
                } else {
                    // Admin roles are offered submitting and viewing the score, while other users
                    // get a plain submit label. Both forms have Amharic and English text.
                    if (isAdmin) {
                        if (isAmharic) "መልሶችን ላክና ውጤት ተመልከት (Submit & View Score)" else "Submit & View Score"
                    } else {
                        if (isAmharic) "መልሶችን ላክ (Submit Assessment)" else "Submit Assessment"
                    }
                }
                Text(
                    text = btnText,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Back to Questions button
        OutlinedButton(
            onClick = onBackToQuestions,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, BorderSubtle)
        ) {
            // Going back only calls onBackToQuestions. Nothing on this screen changes the answers
            // or the submission state.
            val backBtnText = if (isAmharic) "ወደ ጥያቄዎቹ ተመለስ (Back)" else "Back to Questions"
            Text(
                text = backBtnText,
                color = TextWhite,
                fontWeight = FontWeight.SemiBold
            )
        }

        Spacer(modifier = Modifier.height(20.dp))
    }
}
