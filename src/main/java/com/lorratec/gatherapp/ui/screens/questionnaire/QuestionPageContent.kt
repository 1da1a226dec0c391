/*
 * Renders one questionnaire page. It looks up the section title and question for the page index,
 * reads that question's stored answer from the observed UI state, and shows a header card plus an
 * input chosen by question type. Each input sends changes to the view model, keyed by question id
 * and number. The new answer then returns through the state on recomposition. The header's speak
 * button reads the prompt aloud through a shared text-to-speech holder.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.QuestionType
import com.lorratec.gatherapp.ui.components.OptionItem
import com.lorratec.gatherapp.ui.components.QuestionHeaderCard
import com.lorratec.gatherapp.ui.components.RatingScale
import com.lorratec.gatherapp.ui.components.ScenarioInput
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

internal class QuestionPageContent(
    private val questions: List<Pair<String, Question>>,
    private val uiState: State<QuestionnaireUiState>,
    private val isAmharic: Boolean,
    private val viewModel: QuestionnaireViewModel,
    private val tts: MutableState<TextToSpeech?>
) {
    @Composable
    fun PagerScope.Page(page: Int) {
        // The page index must lie within questions, or the lookup throws.
        val (section, q) = questions[page]
        // This is null until the question is answered, so every read below uses a safe call.
        val ans = uiState.value.answers[q.id]

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(10.dp))

            QuestionHeaderCard(
                question = q,
                currentIndex = page,
                totalQuestions = questions.size,
                sectionTitle = section,
                onSpeakClick = {
                    val textToSpeak = if (isAmharic) q.promptAm else q.promptEn
                    tts.value?.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "Q_PROMPT")
                },
                isAmharic = isAmharic
            )

            Spacer(Modifier.height(16.dp))

            when (q.type) {
                QuestionType.SINGLE_CHOICE -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A question with null options shows no choices. An option is highlighted
                        // when its key equals the stored selectedOptionKey.
                        q.options?.forEach { op ->
                            val selected = ans?.selectedOptionKey == op.optionKey
                            OptionItem(op, selected, { viewModel.selectOption(q.id, q.questionNumber, op.optionKey) }, isAmharic = isAmharic)
                        }
                    }
                }

                QuestionType.RATING_SCALE -> {
                    RatingScale(ans?.ratingValue) { value ->
                        viewModel.setRating(q.id, q.questionNumber, value)
                    }
                }

                QuestionType.TEXT_OPEN -> {
                    // orEmpty turns a missing answer into an empty string for the field.
                    ScenarioInput(ans?.answerText.orEmpty()) { text ->
                        viewModel.setTextAnswer(q.id, q.questionNumber, text)
                    }
                }

                QuestionType.DEMOGRAPHIC -> {
                    // Demographic questions have no input on this page.
                }
            }

            Spacer(Modifier.height(20.dp))
        }
    }
}
