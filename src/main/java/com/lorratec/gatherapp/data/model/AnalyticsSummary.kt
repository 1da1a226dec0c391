/*
 * Holds one survey's aggregated analytics decoded from a JSON object, with snake_case keys mapped
 * onto Kotlin properties and nested types for performance bands, per-question accuracy, section,
 * facility and role breakdowns and the certification pipeline.
 */
package com.lorratec.gatherapp.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses each default when a key is absent, so surveyId becomes 1 and
 * counts, averages and lists come out as zero or empty; only certificationPipeline may end up
 * null.
 */
@JsonClass(generateAdapter = true)
data class AnalyticsSummary(
    @Json(name = "survey_id") val surveyId: Long = 1,
    @Json(name = "total_submissions") val totalSubmissions: Int = 0,
    @Json(name = "pre_test_count") val preTestCount: Int = 0,
    @Json(name = "post_test_count") val postTestCount: Int = 0,
    @Json(name = "avg_pre_score") val avgPreScore: Float = 0f,
    @Json(name = "avg_post_score") val avgPostScore: Float = 0f,
    @Json(name = "avg_improvement_delta") val avgImprovementDelta: Float = 0f,
    @Json(name = "pass_rate_pre") val passRatePre: Int = 0,
    @Json(name = "pass_rate_post") val passRatePost: Int = 0,
    @Json(name = "performance_bands") val performanceBands: PerformanceBandsSummary = PerformanceBandsSummary(),
    @Json(name = "question_accuracy") val questionAccuracy: List<QuestionAccuracyItem> = emptyList(),
    @Json(name = "section_breakdown") val sectionBreakdown: List<SectionBreakdownItem> = emptyList(),
    @Json(name = "facility_breakdown") val facilityBreakdown: List<FacilityBreakdownItem> = emptyList(),
    @Json(name = "role_breakdown") val roleBreakdown: List<RoleBreakdownItem> = emptyList(),
    @Json(name = "certification_pipeline") val certificationPipeline: CertificationPipelineSummary? = null
)
