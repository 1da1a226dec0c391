/*
 * Shows an editing form for one questionnaire question and sends the edited values to the view
 * model. The caller supplies the state holders, the view model and the context. invoke draws the
 * text fields and the option rows from those states, and each keystroke or tap writes straight
 * back into them. Tapping an option goes through setCorrectOption. Save goes through saveQuestion,
 * which raises isSavingState until the view model's callback reports back; while it is raised,
 * both buttons are disabled. On success the callback sets editingQuestionState to null, and Cancel
 * does the same, which is the signal the caller receives to close the form.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.QuestionOption
import com.lorratec.gatherapp.ui.theme.AppColors
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textDim
import com.lorratec.gatherapp.ui.theme.textWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

/**
 * Every input lives in a MutableState passed in by the caller rather than in state created here,
 * so the caller can read the user's current edits at any time and decides whether the editor is
 * shown at all.
 */
internal class QuestionEditor(
    private val question: Question,
    private val themeColors: AppColors,
    private val promptAmState: MutableState<String>,
    private val promptEnState: MutableState<String>,
    private val pointsState: MutableState<String>,
    private val editableOptionsState: MutableState<List<QuestionOption>>,
    private val viewModel: QuestionnaireViewModel,
    private val context: Context,
    private val editingQuestionState: MutableState<Question?>,
    private val isSavingState: MutableState<Boolean>,
) {
    /**
     * Declaring invoke as an operator lets an instance be called like a composable function;
     * because it reads each state's value, Compose recomposes the form whenever any of those
     * states change.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Edit Question Q${question.questionNumber} (\u1325\u12eb\u1244 \u121b\u1235\u1270\u12ab\u12a8\u12eb)",
                style = MaterialTheme.typography.titleMedium,
                color = textWhite,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(14.dp))

            // The Amharic prompt field stores raw text on every change; trimming happens only when
            // the question is saved.
            OutlinedTextField(
                value = promptAmState.value,
                onValueChange = { promptAmState.value = it },
                label = QuestionEditorLabels.promptAm,
                modifier = Modifier.fillMaxWidth(),
                maxLines = 3,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = themeColors.textPrimary,
                    unfocusedTextColor = themeColors.textPrimary,
                    focusedBorderColor = primaryIndigo,
                    unfocusedBorderColor = borderSubtle
                )
            )
            Spacer(Modifier.height(10.dp))

            OutlinedTextField(
                value = promptEnState.value,
                onValueChange = { promptEnState.value = it },
                label = QuestionEditorLabels.promptEn,
                modifier = Modifier.fillMaxWidth(),
                maxLines = 2,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = themeColors.textPrimary,
                    unfocusedTextColor = themeColors.textPrimary,
                    focusedBorderColor = primaryIndigo,
                    unfocusedBorderColor = borderSubtle
                )
            )
            Spacer(Modifier.height(10.dp))

            // Points are held as free text, so input such as "" or "12a" is accepted here and only
            // converted when the question is saved.
            OutlinedTextField(
                value = pointsState.value,
                onValueChange = { pointsState.value = it },
                label = QuestionEditorLabels.points,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = themeColors.textPrimary,
                    unfocusedTextColor = themeColors.textPrimary,
                    focusedBorderColor = primaryIndigo,
                    unfocusedBorderColor = borderSubtle
                )
            )
            Spacer(Modifier.height(14.dp))

            // The options section is drawn only when the list has entries, so a question without
            // options shows just the prompts and the points field.
            if (editableOptionsState.value.isNotEmpty()) {
                Text("Options (Tap circle to set correct):", color = textDim, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The index passed to setCorrectOption is the row's position in the current
                    // list, which is the same position that the mapIndexed call in
                    // setCorrectOption compares against.
                    editableOptionsState.value.forEachIndexed { index, option ->
                        val isCorrect = option.isCorrect
                        // Background, border and key colour all follow option.isCorrect, and the
                        // whole row is the tap target for choosing the correct answer.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isCorrect) accentEmerald.copy(0.15f) else bgCard)
                                .border(1.dp, if (isCorrect) accentEmerald else borderSubtle, RoundedCornerShape(8.dp))
                                .clickable { setCorrectOption(index) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "${option.optionKey}.",
                                color = if (isCorrect) accentEmerald else textWhite,
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                            Spacer(Modifier.width(8.dp))
                            // weight(1f) lets the label take the remaining width, which pushes the
                            // Correct marker to the row's end; long labels are cut to one line.
                            Text(
                                text = option.labelAm,
                                color = textWhite,
                                fontSize = 12.sp,
                                maxLines = 1,
                                modifier = Modifier.weight(1f)
                            )
                            if (isCorrect) {
                                Text("✓ Correct", color = accentEmerald, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only clears editingQuestionState; the text already typed remains in the
                // caller's state holders and is not reset here.
                TextButton(
                    onClick = { editingQuestionState.value = null },
                    enabled = !isSavingState.value,
                    content = QuestionEditorLabels.cancel
                )
                Spacer(Modifier.width(8.dp))
                // Both buttons are disabled while isSavingState is true, so no second
                // updateQuestion call can be started while one is in progress.
                Button(
                    onClick = { saveQuestion() },
                    enabled = !isSavingState.value,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo),
                    content = saveButtonLabel(isSavingState)
                )
            }
            
        }
    }

    /**
     * Makes the options single-choice by rebuilding the list with exactly the tapped index marked
     * correct. For example, with A, B, C and B correct, tapping index 2 gives A false, B false, C
     * true. Tapping the row that is already correct leaves the list unchanged in content.
     */
    private fun setCorrectOption(index: Int) {
        editableOptionsState.value = editableOptionsState.value.mapIndexed { i, opt ->
            opt.copy(isCorrect = (i == index))
        }
    }

    /**
     * isSavingState is set before the request and cleared only inside the result callback, so the
     * buttons stay disabled until updateQuestion responds.
     */
    private fun saveQuestion() {
        isSavingState.value = true
        val options = editableOptionsState.value
        // order_index comes from each option's current position in the list, so the displayed
        // order becomes the saved order.
        val opsList: List<Map<String, Any>> = if (options.isNotEmpty()) {
            options.mapIndexed { index, opt ->
                mapOf(
                    "option_key" to opt.optionKey,
                    "label_am" to opt.labelAm,
                    "label_en" to opt.labelEn,
                    "is_correct" to opt.isCorrect,
                    "order_index" to index
                )
            }
        } else {
            emptyList()
        }

        // Prompts are trimmed before sending. Points fall back to the stored value when the text
        // is not an integer: "15" sends 15, while "" or "15a" sends question.points. The type and
        // rubricAm are passed through unchanged, and an empty options list is sent as null rather
        // than as an empty list.
        viewModel.updateQuestion(
            questionId = question.id,
            promptAm = promptAmState.value.trim(),
            promptEn = promptEnState.value.trim(),
            points = pointsState.value.toIntOrNull() ?: question.points,
            type = question.type.name,
            options = opsList.ifEmpty { null },
            rubricAm = question.rubricAm
        ) { success, err ->
            isSavingState.value = false
            // On success a short toast confirms the update and clearing editingQuestionState
            // closes the editor.
            if (success) {
                Toast.makeText(context, "Question Q${question.questionNumber} updated live!", Toast.LENGTH_SHORT).show()
                editingQuestionState.value = null
            } else {
                // On failure the editor stays open with the user's input intact, so the save can
                // be retried after the long toast showing the error.
                Toast.makeText(context, "Error: $err", Toast.LENGTH_LONG).show()
            }
        }
    }
}
