/*
 * Shows a questionnaire as a horizontal pager with one page per question, with a progress header,
 * a scrolling row of number chips, a prompt that can be read aloud, and a bottom bar for
 * Previous/Next/Review. The question list and answers come from the view model's state, and the
 * screen recomposes on every emission. The pager's page and the view model's currentIndex are kept
 * in step in both directions, with guards so that neither side echoes the other's change back.
 * Answer edits go from QuestionInput callbacks into the view model, and the answered marks are
 * recomputed from the answers map. A spinner is shown until the question list is non-empty.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import com.lorratec.gatherapp.ui.theme.AccentEmerald
import com.lorratec.gatherapp.ui.theme.BgCard
import com.lorratec.gatherapp.ui.theme.BgElevated
import com.lorratec.gatherapp.ui.theme.BgPrimary
import com.lorratec.gatherapp.ui.theme.BgSecondary
import com.lorratec.gatherapp.ui.theme.BorderSubtle
import com.lorratec.gatherapp.ui.theme.PrimaryIndigo
import com.lorratec.gatherapp.ui.theme.TextDim
import com.lorratec.gatherapp.ui.theme.TextWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Hosts one TextToSpeech engine for the screen's lifetime. onNavigateToReview is called only from
 * the Next button on the last question, whether or not that question is answered.
 */
@Composable
fun QuestionnaireScreen(
    viewModel: QuestionnaireViewModel,
    onNavigateToReview: () -> Unit,
    modifier: Modifier = Modifier
) {
    val uiState by viewModel.uiState.collectAsState()
    val isAmharic = uiState.isAmharic
    val context = LocalContext.current
    // Button handlers are not suspend functions, so pager scrolls launched from them run in this
    // composition-bound scope.
    val coroutineScope = rememberCoroutineScope()

    // ── Text-To-Speech ──────────────────────────────────────────────────
    var tts by remember { mutableStateOf<TextToSpeech?>(null) }
    // Keyed on context, so a new context disposes the old engine's effect and builds a fresh
    // engine.
    DisposableEffect(context) {
        // The init callback reads the tts state rather than instance, so it sets Amharic as the
        // default only if tts has already been assigned. Each read-aloud tap sets the language
        // again anyway.
        val instance = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts?.language = Locale("am", "ET")
            }
        }
        tts = instance
        // The value returned here becomes the effect's dispose result and runs when the screen
        // leaves composition or context changes.
        TtsDisposable(instance)
    }

    // ── Flat question list ──────────────────────────────────────────────
    val flatQuestions = uiState.flatQuestions
    // This early return must stay before the pager setup: with zero questions, coerceIn(0, -1)
    // below would throw because the range is empty.
    if (flatQuestions.isEmpty()) {
        Box(modifier = modifier.fillMaxSize().background(BgPrimary), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = PrimaryIndigo)
        }
        return
    }

    // ── Pager state: driven by ViewModel ────────────────────────────────
    val startPage = uiState.currentIndex.coerceIn(0, flatQuestions.size - 1)
    // initialPage applies only when the state is first created. Later changes to the view model's
    // index reach the pager through the second LaunchedEffect below.
    val pagerState = rememberPagerState(initialPage = startPage, pageCount = { flatQuestions.size })

    // Sync: when pager page settles → update VM (pages passed on the way are not pushed)
    LaunchedEffect(pagerState.settledPage) {
        // settledPage changes only once a swipe or animation comes to rest. For example, swiping
        // from 2 to 3 pushes index 3 once, and the reverse effect then finds currentPage already
        // equal to 3 and does not scroll.
        if (pagerState.settledPage != uiState.currentIndex) {
            viewModel.jumpToQuestion(pagerState.settledPage)
        }
    }

    // Sync: when VM index changes → scroll pager
    LaunchedEffect(uiState.currentIndex) {
        if (pagerState.currentPage != uiState.currentIndex) {
            // For a jump from 2 to 5 started in the view model, settledPage becomes 5 only when
            // the animation ends. It then equals currentIndex, so nothing is pushed back.
            pagerState.animateScrollToPage(uiState.currentIndex)
        }
    }

    // currentPage switches partway through a drag, before the page settles. So the header, chips
    // and bottom bar follow the page being swiped to, while the view model learns of it only when
    // the page settles.
    val currentPage = pagerState.currentPage
    // Drives the Next button's label, colour, arrow and action.
    val isLastGlobal = currentPage == flatQuestions.size - 1

    // ── Progress ────────────────────────────────────────────────────────
    val progressValue = (currentPage + 1).toFloat() / flatQuestions.size

    // ── Number chips scroll ─────────────────────────────────────────────
    val numberScrollState = rememberLazyListState()
    // Keyed on currentPage, so each page change restarts the scroll, cancelling any unfinished
    // one, and brings that chip to the start of the row.
    LaunchedEffect(currentPage) {
        numberScrollState.animateScrollToItem(currentPage)
    }

    // imePadding shrinks the column while the keyboard is open, so the weighted pager gives up
    // height and the bottom bar stays visible.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BgPrimary)
            .statusBarsPadding()
            .imePadding()
    ) {
        // ── Progress bar ────────────────────────────────────────────────
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shown 1-based. Page index 0 of 12 reads "1 / 12".
                Text(
                    text = if (isAmharic) "ጥያቄ ${currentPage + 1} / ${flatQuestions.size}"
                           else "Question ${currentPage + 1} / ${flatQuestions.size}",
                    color = PrimaryIndigo, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold
                )
                // The percentage is truncated, not rounded. Page index 0 of 3 gives 1/3, which
                // shows as 33, and the last page always gives 100.
                Text(
                    text = "${(progressValue * 100).toInt()}" +
                           if (isAmharic) "% ተጠናቋል · 👈 Swipe 👉" else "% complete · 👈 Swipe 👉",
                    color = TextDim, fontSize = 11.5.sp, fontWeight = FontWeight.Medium
                )
            }
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(
                progress = { progressValue },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = PrimaryIndigo, trackColor = BorderSubtle
            )
        }

        // ── Number chips ────────────────────────────────────────────────
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            state = numberScrollState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The element itself is unused here; the chip receives its index together with the
            // whole list.
            itemsIndexed(flatQuestions) { idx, _ ->
                // The chip counts a question as answered with a non-blank option key, any rating, or
                // non-blank text, as the page icon and the bottom bar do; a tap scrolls the pager.
                QuestionItem(idx, flatQuestions, currentPage, coroutineScope, pagerState, uiState.answers)
            }
        }

        // ── Swipeable question pager ────────────────────────────────────
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth()
        ) { page ->
            val pair = flatQuestions[page]
            val question = pair.second
            // A missing map entry means the question has never been touched and counts as not
            // answered.
            val answer = uiState.answers[question.id]
            // A rating of any value, including 0, counts as an answer, while a blank or
            // whitespace-only option key or text does not.
            val isAnswered = answer != null && (
                !answer.selectedOptionKey.isNullOrBlank() || answer.ratingValue != null || !answer.answerText.isNullOrBlank()
            )

            Surface(
                modifier = Modifier.fillMaxSize(),
                color = BgCard,
                tonalElevation = 2.dp,
                border = BorderStroke(1.dp, BorderSubtle)
            ) {
                // Each page remembers its own scroll position while it stays composed, so long
                // inputs scroll inside the card and not the whole screen.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(20.dp)
                ) {
                    // Question text
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // Pill showing the first element of the page's pair above the question.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(BgElevated)
                                .border(1.dp, BorderSubtle, RoundedCornerShape(50))
                                .padding(horizontal = 12.dp, vertical = 4.dp)
                        ) {
                            Text(
                                pair.first,
                                color = TextDim, fontSize = 10.5.sp, fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                buildString {
                                    // The question number and the prompt are joined with ": ", and
                                    // the prompt follows the current language flag.
                                    append(question.questionNumber)
                                    append(": ")
                                    append(if (isAmharic) question.promptAm else question.promptEn)
                                },
                                color = TextWhite, fontSize = 15.5.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f)
                            )
                            // Does nothing while the engine is null.
                            IconButton(
                                onClick = {
                                    val engine = tts
                                    val text = if (isAmharic) question.promptAm else question.promptEn
                                    if (engine != null) {
                                        // One engine serves both languages, so the locale is set
                                        // on every tap to match the prompt being spoken.
                                        engine.language = if (isAmharic) Locale("am", "ET") else Locale.US
                                        // QUEUE_FLUSH stops any speech still playing, so a tap on
                                        // another page cuts off the previous prompt. Every
                                        // utterance uses the same id.
                                        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts")
                                    }
                                },
                                modifier = Modifier.alpha(0.9f)
                            ) {
                                // The speaker icon also serves as this page's answered mark.
                                Icon(
                                    imageVector = Icons.AutoMirrored.Default.VolumeUp,
                                    contentDescription = "Read aloud",
                                    modifier = Modifier.size(20.dp),
                                    tint = if (isAnswered) AccentEmerald else TextDim
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(20.dp))

                    // ── Answer input ─────────────────────────────────────
                    QuestionInput(
                        question = question,
                        answer = answer,
                        isAmharic = isAmharic,
                        onToggle = { key -> viewModel.selectOption(question.id, question.questionNumber, key) },
                        onTextChange = { text -> viewModel.setTextAnswer(question.id, question.questionNumber, text) },
                        onRatingChange = { r -> viewModel.setRating(question.id, question.questionNumber, r) }
                    )
                }
            }
        }

        // ── Bottom navigation bar ───────────────────────────────────────
        Surface(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
            color = BgSecondary, tonalElevation = 8.dp, shadowElevation = 8.dp,
            border = BorderStroke(1.dp, BorderSubtle)
        ) {
            // Reads the question at currentPage, not settledPage, so the answered status here
            // changes as soon as a swipe passes the midpoint.
            val currentPair = flatQuestions[currentPage]
            val currentQuestion = currentPair.second
            val currentAnswer = uiState.answers[currentQuestion.id]
            // Same answered rule as on the page and the chip. All three must change together, or
            // the marks will disagree.
            val isAnswered = currentAnswer != null && (
                !currentAnswer.selectedOptionKey.isNullOrBlank() || currentAnswer.ratingValue != null || !currentAnswer.answerText.isNullOrBlank()
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The scroll only moves the pager, and the view model's index follows once the
                // page settles. The border fades when disabled because an explicit border
                // overrides the button's disabled styling.
                OutlinedButton(
                    onClick = {
                        if (currentPage > 0) {
                            // The check repeats the enabled flag and keeps page -1 from ever being
                            // requested.
                            coroutineScope.launch { pagerState.animateScrollToPage(currentPage - 1) }
                        }
                    },
                    enabled = currentPage > 0,
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, if (currentPage > 0) BorderSubtle else BorderSubtle.copy(alpha = 0.3f)),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TextWhite, disabledContentColor = TextDim)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = null, modifier = Modifier.size(14.dp))
                        Text(if (isAmharic) "ቀዳሚ" else "Previous", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // The middle slot toggles between a check mark with text and plain dim text, for
                // the current page only.
                if (isAnswered) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.CheckCircle, contentDescription = "Answered", modifier = Modifier.size(16.dp), tint = AccentEmerald)
                        Spacer(Modifier.width(4.dp))
                        Text(if (isAmharic) "ተመልሷል" else "Answered", color = AccentEmerald, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                } else {
                    Text(if (isAmharic) "ምላሽ አልተመረጠም" else "Not answered", color = TextDim, fontSize = 12.sp)
                }

                Button(
                    onClick = {
                        if (isLastGlobal) {
                            // On the last page, Next leaves the pager instead of scrolling, and
                            // unanswered earlier questions do not block it.
                            onNavigateToReview()
                        } else {
                            // The target is currentPage plus one, and it stays in range because
                            // the last page takes the branch above.
                            coroutineScope.launch { pagerState.animateScrollToPage(currentPage + 1) }
                        }
                    },
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (isLastGlobal) AccentEmerald else PrimaryIndigo),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            if (isLastGlobal) { if (isAmharic) "ማጠቃለያ ✨" else "Review ✨" }
                            else { if (isAmharic) "ቀጣይ" else "Next" },
                            fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                        // The forward arrow is dropped on the last page, where the button reads
                        // Review.
                        if (!isLastGlobal) Icon(Icons.AutoMirrored.Default.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp))
                    }
                }
            }
        }
    }
}
