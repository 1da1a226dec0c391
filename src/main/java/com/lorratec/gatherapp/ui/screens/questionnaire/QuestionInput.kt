package com.lorratec.gatherapp.ui.screens.questionnaire

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.QuestionType
import com.lorratec.gatherapp.ui.components.OptionItem
import com.lorratec.gatherapp.ui.components.RatingScale
import com.lorratec.gatherapp.ui.components.ScenarioInput

/**
 * The answer input of one question: its options (single choice, and demographic questions that
 * have options), the 1 to 5 scale, or free text (open questions and demographic ones without
 * options). [answer] null shows nothing chosen.
 */
@Composable
fun QuestionInput(
    question: Question,
    answer: AnswerInput?,
    isAmharic: Boolean,
    onToggle: (String) -> Unit,
    onTextChange: (String) -> Unit,
    onRatingChange: (Int) -> Unit,
) {
    val options = question.options.orEmpty().sortedBy { it.orderIndex }
    when {
        question.type == QuestionType.RATING_SCALE -> RatingScale(answer?.ratingValue, onRatingChange)
        question.type == QuestionType.SINGLE_CHOICE || (question.type == QuestionType.DEMOGRAPHIC && options.isNotEmpty()) ->
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                options.forEach { op ->
                    OptionItem(op, answer?.selectedOptionKey == op.optionKey, { onToggle(op.optionKey) }, isAmharic = isAmharic)
                }
            }
        else -> ScenarioInput(answer?.answerText.orEmpty(), onTextChange)
    }
}
