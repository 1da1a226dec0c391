/*
 * Writes each of PdfExporter's four PDFs (result, all submissions, single record and certificate)
 * in a Robolectric app context with native graphics. Each file is then read back with PDFBox. The
 * read helper renders page 1, checks that it holds ink, and returns the page count and extracted
 * text. The tests assert on file names, page counts and content.
 */
package com.lorratec.gatherapp.util

import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.lorratec.gatherapp.data.model.AnswerResult
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.SubmissionResponse
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfExporterTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Builds record i with a zero-padded code, so 7 gives "REG-007". The place comes from i % 4
     * ("Kebele 03" for 7), and the type is PRE for even i, POST for odd. The day of month runs
     * from 1 to 9, and only record 1 has a certificate number.
     */
    private fun record(i: Int) = SubmissionRecordItem(
        id = i.toLong(), participantCode = "REG-%03d".format(i), weredaKebele = "Kebele 0${i % 4}",
        role = "Registrar", testType = if (i % 2 == 0) "PRE" else "POST", totalScore = 12f, maxScore = 20f,
        scorePercentage = 60f, performanceBand = "SATISFACTORY", submittedAt = "2026-03-0${i % 9 + 1}T10:00:00",
        certificateNumber = if (i == 1) "CRVS/2026/0001" else null)

    /** Pages and text of the written file; also checks that the page image is not blank. */
    private fun read(file: File): Pair<Int, String> = Loader.loadPDF(file).use { pdf ->
        val image = PDFRenderer(pdf).renderImage(0)
        // Samples every fifth pixel in each direction; any pixel other than opaque white counts as
        // ink.
        val inked = (0 until image.width step 5).any { x -> (0 until image.height step 5).any { y -> image.getRGB(x, y) != Color.WHITE } }
        assertTrue("page 1 shows the drawing", inked)
        pdf.numberOfPages to PDFTextStripper().getText(pdf)
    }

    @Test
    fun resultPdfHoldsScoreParticipantAndAnswers() {
        // Of the thirty answers, every third is wrong, giving 20 right and 10 wrong. The totals
        // and the 80 percent are set directly, not derived from the answers.
        val response = SubmissionResponse(41, "REG-041", "POST", 16f, 20f, 80f, "STRONG", "2026-03-01",
            answers = (1..30).map { AnswerResult(it, if (it % 3 == 0) 0f else 1f, 1f, it % 3 != 0, "A", "B") })
        val file = PdfExporter.exportResultPdf(context, response, Participant("REG-041", "Kebele 02", "Registrar"), "Harari CRVS Agency", "Harar")
        val (pages, text) = read(file)
        assertTrue(file.name.startsWith("CRVS_Result_REG-041_"))
        assertTrue(pages >= 1)
        // Passing the text as the message prints it when the check fails.
        assertTrue(text, text.contains("REG-041") && text.contains("Harari CRVS Agency") && text.contains("80"))
    }

    @Test
    fun allSubmissionsTableRunsOntoFurtherPages() {
        val file = PdfExporter.exportAllSubmissionsPdf(context, (1..60).map(::record), "Afar CRVS Regional Agency")
        val (pages, text) = read(file)
        // Sixty rows are expected not to fit on one page.
        assertTrue("pages: $pages", pages >= 2)
        // Both the first and the last code appear, so the rows past the page break are written
        // too.
        assertTrue(text.contains("REG-001") && text.contains("REG-060"))
    }

    @Test
    fun singleRecordAndCertificatePdfsCarryTheCertificate() {
        val (recordPages, recordText) = read(PdfExporter.exportSingleSubmissionRecordPdf(context, record(1), "Sidama CRVS Regional Agency", "Hawassa"))
        assertEquals(1, recordPages)
        assertTrue(recordText, recordText.contains("CRVS/2026/0001") && recordText.contains("REG-001"))

        val cert = mapOf<String, Any?>("certificate_number" to "CRVS/CERT/2026/0077", "full_name" to "Hana Girma", "participant_code" to "REG-077",
            "score_percentage" to 85.0, "performance_band" to "STRONG", "issued_by" to "Director", "issued_at" to "2026-04-01")
        val file = PdfExporter.exportCertificatePdf(context, cert, "Tigray CRVS Regional Agency", "Mekelle")
        // The slashes of the certificate number become underscores in the file name.
        assertTrue(file.name.startsWith("Certificate_CRVS_CERT_2026_0077_"))
        val (pages, text) = read(file)
        assertEquals(1, pages)
        assertTrue(text, text.contains("Hana Girma") && text.contains("CRVS/CERT/2026/0077"))
        // The dark serial at the top right ends inside the border: none of its ink right of x = 562.
        val image = Loader.loadPDF(file).use { PDFRenderer(it).renderImage(0) }
        // A pixel counts as dark when its red byte (bits 16 to 23) is under 90 and its blue byte
        // is under 120. Rows 30 to 48 are scanned from x = 562 to the right edge.
        assertTrue((562 until image.width).none { x -> (30..48).any { y -> image.getRGB(x, y).let { (it shr 16 and 0xFF) < 90 && (it and 0xFF) < 120 } } })
    }
}
