/*
 * Sends a PUT with the new prompts, points, type, rubricAm and optional options, and on success
 * reloads the survey of the section named in the returned question. Failures follow the same rule
 * as createQuestionResult: a missing data field or a non-2xx status yields the error body or a
 * fallback message, and exceptions are returned as failures.
 */
package com.lorratec.gatherapp.data.repository

import com.lorratec.gatherapp.data.model.Question

suspend fun updateQuestionResult(
    repository: SurveyRepository,
    promptAm: String,
    promptEn: String,
    points: Int,
    type: String,
    rubricAm: String,
    options: List<Map<String, Any>>?,
    questionId: Long
): Result<Question> {
    return try {
        val body = mutableMapOf<String, Any>(
            "prompt_am" to promptAm,
            "prompt_en" to promptEn,
            "points" to points,
            "type" to type,
            "rubric_am" to rubricAm
        )
        if (options != null) {
            body["options"] = options
        }
        val response = repository.api.updateQuestion(questionId, body)
        if (response.isSuccessful && response.body()?.data != null) {
            // Reload the question's survey so its details reflect the change
            repository.refreshSurveyOfSection(response.body()!!.data!!.sectionId)
            Result.success(response.body()!!.data!!)
        } else {
            val errorMsg = response.errorBody()?.string() ?: "Failed to update question"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
