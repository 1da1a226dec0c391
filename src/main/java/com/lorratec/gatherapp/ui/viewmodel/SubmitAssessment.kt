/*
 * Builds a submission from the questionnaire state and sends it through the view model's
 * repository, then writes the outcome into the view model's UI state. On success it stores the
 * response and calls onComplete; on failure it records an error message instead.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SubmissionInput
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.model.Survey

// Submission
suspend fun submitAssessment(
    state: QuestionnaireUiState,
    survey: Survey,
    participant: Participant,
    model: QuestionnaireViewModel,
    onComplete: (SubmissionResponse) -> Unit
) {
    // Answers are taken from the map's values, so their keys are dropped and their order is the
    // map's iteration order.
    val input = SubmissionInput(
        surveyId = survey.id,
        participant = participant,
        testType = state.testType,
        confidenceDigital = state.confidenceDigital,
        confidenceLaw = state.confidenceLaw,
        answers = state.answers.values.toList()
    )

    val result = model.repository.submitAssessment(input)
    if (result.isSuccess) {
        val response = result.getOrNull()!!
        model._uiState.value = model._uiState.value.copy(isSubmitting = false, submissionResult = response)
        onComplete(response)
    }
    // Runs only on failure; isSubmitting is cleared either way, and onComplete is not called, so
    // the caller sees only error.
    result.exceptionOrNull()?.let { e ->
        model._uiState.value = model._uiState.value.copy(isSubmitting = false, error = "Submission error: ${e.message}")
    }
}
