/*
 * Builds a create-question request from the prompt and rubric fields, posts it to the given
 * section, and on success reloads that section's survey before returning the new question. The
 * result is a success only when the status is 2xx and the body's data is present; otherwise the
 * error body or a fallback message becomes a failure, and any thrown exception is returned as a
 * failure too.
 */
package com.lorratec.gatherapp.data.repository

import com.lorratec.gatherapp.data.model.Question

suspend fun createQuestionResult(
    repository: SurveyRepository,
    promptAm: String,
    promptEn: String,
    type: String,
    points: Int,
    rubricAm: String,
    rubricEn: String,
    options: List<Map<String, Any>>?,
    sectionId: Long
): Result<Question> {
    return try {
        val requestBody = mutableMapOf<String, Any>(
            "prompt_am" to promptAm,
            "prompt_en" to promptEn,
            "type" to type,
            "points" to points,
            "rubric_am" to rubricAm,
            "rubric_en" to rubricEn
        )
        // A null options list leaves the key out of the JSON rather than sending null.
        if (options != null) {
            requestBody["options"] = options
        }
        val response = repository.api.createQuestion(sectionId, requestBody)
        if (response.isSuccessful && response.body()?.data != null) {
            // Reload the section's survey so its details reflect the new question
            repository.refreshSurveyOfSection(sectionId)
            Result.success(response.body()!!.data!!)
        } else {
            val errorMsg = response.errorBody()?.string() ?: "Failed to create question"
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
