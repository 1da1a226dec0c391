/*
 * Renders one numbered chip in a lazy row of question chips, used to show progress and jump
 * between questions in a pager. The chip looks up the answer for the question at index i and
 * styles itself as current, answered or unanswered. On tap it launches an animated scroll of the
 * pager to page i, so chip indexes must line up with pager pages.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.QuestionItem(i: Int, items: List<Pair<*, Question>>, currentIndex: Int, coroutineScope: CoroutineScope, pagerState: PagerState, answers: Map<Long, AnswerInput>) {
    val question = items[i].second
    val ans = answers[question.id]
    // Counts as answered if the selected option key or answer text is non-blank, or a rating
    // exists; a missing entry, or one holding only blank strings and no rating, counts as
    // unanswered.
    val hasAnswer = ans?.let { it.selectedOptionKey?.isNotBlank() == true || it.ratingValue != null || it.answerText?.isNotBlank() == true } == true
    val isCur = i == currentIndex
    val shape = RoundedCornerShape(10.dp)

    Surface(
        modifier = Modifier.clickable {
            coroutineScope.launch {
                pagerState.animateScrollToPage(i)
            }
        },
        shape = shape,
        color = when { isCur -> primaryIndigo; hasAnswer -> accentEmerald.copy(alpha = 0.18f); else -> bgCard },
        border = BorderStroke(
            width = if (isCur) 1.5.dp else 1.dp,
            color = when { isCur -> primaryIndigo; hasAnswer -> accentEmerald.copy(alpha = 0.5f); else -> borderSubtle }
        )
    ) {
        Text(
            text = "${i + 1}",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (isCur) FontWeight.ExtraBold else FontWeight.Normal,
            color = if (isCur) Color.White else if (hasAnswer) accentEmerald else textSecondary,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
