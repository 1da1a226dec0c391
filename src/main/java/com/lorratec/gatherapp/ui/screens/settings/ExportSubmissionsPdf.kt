/*
 * Exports the given submissions to a PDF file through PdfExporter, labelled with the agency name
 * and place from the region config.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context

import androidx.compose.runtime.State

import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import com.lorratec.gatherapp.util.PdfExporter

import java.io.File

/**
 * Both header values are read from uiState when the export starts.
 */
internal suspend fun exportSubmissionsPdf(
    context: Context, targetList: List<SubmissionRecordItem>, uiState: State<QuestionnaireUiState>
): File =
    PdfExporter.exportAllSubmissionsPdf(context, targetList, uiState.value.regionConfig.agencyName, uiState.value.regionConfig.place)
