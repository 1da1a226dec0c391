/*
 * Holds one immutable snapshot of a questionnaire screen's state: the survey and its questions,
 * the position in them, the participant, the answers, submission progress and result, any error,
 * and language and region settings.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.model.AnswerInput
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.SubmissionResponse
import com.lorratec.gatherapp.data.model.Survey
import com.lorratec.gatherapp.data.preferences.RegionConfig

/**
 * Every field has a default, so an empty state needs no arguments; currentIndex starts at 0 in
 * flatQuestions, testType at "POST", isAmharic at true, and answers maps a Long key to each
 * AnswerInput.
 */
data class QuestionnaireUiState(
    val survey: Survey? = null,
    val flatQuestions: List<Pair<String, Question>> = emptyList(),
    val currentIndex: Int = 0,
    val participant: Participant? = null,
    val testType: String = "POST",
    val confidenceDigital: Int? = null,
    val confidenceLaw: Int? = null,
    val answers: Map<Long, AnswerInput> = emptyMap(),
    val isSubmitting: Boolean = false,
    val submissionResult: SubmissionResponse? = null,
    val error: String? = null,
    val isAmharic: Boolean = true,
    val regionConfig: RegionConfig = RegionConfig()
)
