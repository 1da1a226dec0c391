/*
 * Writes the held certificate data to a PDF through PdfExporter, with the region's upper-case
 * agency name and place.
 */
package com.lorratec.gatherapp.ui.screens.certificate

import android.content.Context

import androidx.compose.runtime.MutableState

import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.util.PdfExporter

import java.io.File

internal suspend fun exportCertificateFile(
    context: Context,
    region: RegionConfig,
    certData: MutableState<Map<String, Any>?>,
): File {
    // Throws if certData is still null, so call only after it is filled.
    val map = certData.value!!
    return PdfExporter.exportCertificatePdf(context, map, region.agencyNameUpper, region.place)
}
