/*
 * Draws assessment PDFs onto Android PdfDocument canvases and writes each one to a timestamped
 * file in the app's documents directory. Each public export method creates a document and passes
 * it to one private renderer, whose render() draws and finishes every page; the method then writes
 * the document and closes it. The single-result and roster renderers paginate the same way: a
 * running y position advances as content is drawn, and ensureSpace closes the current page with a
 * footer and opens a new one with a header when the next block would pass the bottom boundary. The
 * certificate renderer draws one fixed-layout page, and the single-record path turns its record
 * into the field map that the certificate renderer reads. Every drawing call gets a new Paint from
 * the shared helpers.
 */
package com.lorratec.gatherapp.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Environment
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.SubmissionResponse
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * PdfExporter — PDF generator for assessment results, result rosters and certificates.
 *
 *  ✅ Pagination-aware canvas with auto new-page when content overflows
 *  ✅ Structured header (branded), score card, participant info, answer table
 *  ✅ Multi-page answer breakdown
 */
object PdfExporter {

    /**
     * A4 size in PostScript points (595 x 842), the unit PdfDocument pages are sized in.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 46f
    /**
     * Width between the side margins: 595 - 2 x 46 = 503. The answer table's rules and row shading
     * span this width.
     */
    private const val CONTENT_W = PAGE_WIDTH - MARGIN * 2

    // ── Paints ───────────────────────────────────────────────────────────────
    private fun paint(colorHex: String, size: Float = 12f, bold: Boolean = false,
                       align: Paint.Align = Paint.Align.LEFT): Paint {
        // Builds a new Paint on every call, so callers can change alpha on the returned object
        // without affecting any other drawing. Color.parseColor throws for a string it cannot
        // parse, so only literals it accepts may be passed.
        return Paint().apply {
            color = Color.parseColor(colorHex)
            textSize = size
            // Bold uses a bold derivative of the default typeface; otherwise the default typeface
            // is used as it is.
            typeface = if (bold) Typeface.create(Typeface.DEFAULT, Typeface.BOLD) else Typeface.DEFAULT
            textAlign = align
            isAntiAlias = true
        }
    }

    /**
     * Fill-only paint for bands, boxes and row shading. Unlike the text and stroke paints, it does
     * not set anti-aliasing.
     */
    private fun fillPaint(colorHex: String) = Paint().apply {
        color = Color.parseColor(colorHex); style = Paint.Style.FILL
    }

    /**
     * Anti-aliased outline paint for lines, borders and circles; the width is in points.
     */
    private fun strokePaint(colorHex: String, width: Float = 1f) = Paint().apply {
        color = Color.parseColor(colorHex); style = Paint.Style.STROKE
        strokeWidth = width; isAntiAlias = true
    }

    // ── PDF Document Builder with Pagination ──────────────────────────────────

    private class PageRenderer(
        private val document: PdfDocument,
        private val response: SubmissionResponse,
        private val participant: Participant?,
        private val agencyName: String,
        private val place: String,
    ) {
        /**
         * Page index passed to PageInfo and printed in the header and footer. It starts at 1 and
         * is incremented only in newPage.
         */
        private var pageNumber = 1
        /**
         * Current vertical position in points from the top of the page. Every draw method reads it
         * and advances it past what it drew.
         */
        private var y = 0f
        /**
         * First body position below the 88-point header band on each page.
         */
        private val bodyTop = 100f
        /**
         * Lowest position allowed for body content: 842 - 50 = 792. The footer is drawn below it,
         * with its rule at 802 and its text at 818.
         */
        private val bodyBottom = (PAGE_HEIGHT - 50).toFloat()
        /**
         * Horizontal page center, 297.5, used for centered text and the score circle.
         */
        private val cx = PAGE_WIDTH / 2f

        /**
         * Reassigned by openPage for each page. These are lateinit, so drawing before the first
         * openPage would throw.
         */
        private lateinit var canvas: Canvas
        private lateinit var currentPage: PdfDocument.Page

        /**
         * Draws the whole result document in a fixed order. The score section does not call
         * ensureSpace because it always starts at bodyTop on page 1 and ends at 292 (100 + 128 +
         * 36 + 28).
         */
        fun render() {
            openPage()
            drawHeader(isFirstPage = true)
            y = bodyTop

            drawScoreSection()
            drawDivider()
            drawParticipantInfo()
            drawDivider()
            drawAnswerBreakdown()
            drawFooter()

            // Closes the last page. Pages before it were already finished by newPage, so only the
            // page still open is finished here.
            document.finishPage(currentPage)
        }

        /**
         * PdfDocument allows only one open page at a time, so this is called only after the
         * previous page has been finished.
         */
        private fun openPage() {
            val info = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create()
            currentPage = document.startPage(info)
            canvas = currentPage.canvas
        }

        /**
         * The order of steps matters. The footer is drawn while pageNumber still belongs to the
         * outgoing page, and that page is finished before startPage is called again. The header of
         * the new page then shows the incremented number.
         */
        private fun newPage() {
            drawFooter()
            document.finishPage(currentPage)
            pageNumber++
            openPage()
            drawHeader(isFirstPage = false)
            // Resets to bodyTop so content continues under the new header; the caller's pending
            // block is then drawn at y = 100.
            y = bodyTop
        }

        /**
         * Starts a new page when the next block would cross bodyBottom. For example, y = 780 with
         * needed = 20 gives 800 > 792, so a page break happens and drawing resumes at 100.
         */
        private fun ensureSpace(needed: Float) {
            if (y + needed > bodyBottom) newPage()
        }

        /**
         * Paints an 88-point indigo band across the top with the title and a date/page line. The
         * same header is drawn on every page, including pages opened by newPage.
         */
        private fun drawHeader(isFirstPage: Boolean) {
            // Header band
            canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 88f, fillPaint("#6366F1"))

            // Title
            canvas.drawText("CRVS Assessment Result", MARGIN, 36f, paint("#FFFFFF", 18f, true))
            // Uses the current date at render time, not the submission date. It is formatted as a
            // two-digit day, an abbreviated English month and a four-digit year.
            val dateStr = SimpleDateFormat("dd MMM yyyy", Locale.US).format(Date())
            canvas.drawText("$dateStr  ·  Page $pageNumber", MARGIN, 56f, paint("#A5B4FC", 10f))

            // Bottom line accent
            canvas.drawLine(0f, 88f, PAGE_WIDTH.toFloat(), 88f, strokePaint("#4F46E5", 1.5f))
        }

        /**
         * Draws a rule 10 points below bodyBottom and a centered agency/page line under it. Both
         * sit outside the body area, and ensureSpace keeps content from reaching them.
         */
        private fun drawFooter() {
            canvas.drawLine(MARGIN, bodyBottom + 10f, PAGE_WIDTH - MARGIN, bodyBottom + 10f, strokePaint("#E5E7EB", 0.5f))
            canvas.drawText(
                "CRVS Gather · $agencyName  ·  Page $pageNumber",
                cx, bodyBottom + 26f, paint("#9CA3AF", 8.5f, align = Paint.Align.CENTER)
            )
        }

        // ── Score Section ────────────────────────────────────────────────────

        private fun drawScoreSection() {
            // Centers the score circle 60 points below y, so its 52-point radius leaves an 8-point
            // gap above it. At the first-page y of 100, the center is at 160.
            val scoreY = y + 52f + 8f

            // Fills the circle first and then strokes the same circle, so the 5-point ring is
            // drawn on top of the fill.
            canvas.drawCircle(cx, scoreY, 52f, fillPaint("#EEF2FF"))
            canvas.drawCircle(cx, scoreY, 52f, strokePaint("#6366F1", 5f))

            // The number's baseline is 14 points below the center. toInt truncates, so a score of
            // 17.8 shows as 17.
            canvas.drawText(
                "${response.totalScore.toInt()}", cx, scoreY + 14f,
                paint("#4F46E5", 38f, bold = true, align = Paint.Align.CENTER)
            )
            canvas.drawText(
                "/ ${response.maxScore.toInt()} pts", cx, scoreY + 32f,
                paint("#6B7280", 12f, align = Paint.Align.CENTER)
            )
            // Moves past the bottom of the circle (center + 52) plus a 16-point gap; from a center
            // of 160 this gives 228.
            y = scoreY + 52f + 16f

            // Both the band color and the label come from performanceBand. An unknown band gets
            // red and its raw text as the label.
            val bandColor = bandColor()
            val bandLabel = bandLabel()
            val boxW = 220f
            val boxX = cx - boxW / 2
            val bandRect = RectF(boxX, y, boxX + boxW, y + 28f)
            // The fill is the band color at alpha 40 of 255, a light tint. The outline drawn next
            // uses the same color at full opacity.
            canvas.drawRoundRect(bandRect, 14f, 14f, fillPaint(bandColor).also { it.alpha = 40 })
            canvas.drawRoundRect(bandRect, 14f, 14f, strokePaint(bandColor, 1f))
            // A baseline 19 points into the 28-point pill places the 12-point text near its
            // vertical middle.
            canvas.drawText(bandLabel, cx, y + 19f, paint(bandColor, 12f, bold = true, align = Paint.Align.CENTER))
            y += 28f + 8f

            // testType is compared exactly with "PRE"; every other value is labeled as
            // post-training.
            canvas.drawText(
                "Score: ${response.scorePercentage.toInt()}%   |   Test: ${if (response.testType == "PRE") "Pre-Training (\u1245\u12f5\u1218)" else "Post-Training (\u12f5\u1205\u1228)"}",
                cx, y + 14f, paint("#6B7280", 11f, align = Paint.Align.CENTER)
            )
            // Leaves room for the text line plus a gap, so the section ends at 292 on page 1.
            y += 28f
        }

        // ── Participant Info ─────────────────────────────────────────────────

        private fun drawParticipantInfo() {
            // Each row reserves 17 points through ensureSpace, so the details can continue on a
            // new page.
            sectionTitle("Participant Details")
            val labelPaint = paint("#6B7280", 10.5f)
            val valuePaint = paint("#111827", 10.5f, bold = true)
            val labelX = MARGIN
            // Values are drawn in a fixed column 140 points to the right of the labels.
            val valueX = MARGIN + 140f

            // Local helper that draws one label/value pair at the current baseline and then
            // advances by the row height.
            fun row(label: String, value: String) {
                ensureSpace(17f)
                canvas.drawText(label, labelX, y, labelPaint)
                canvas.drawText(value, valueX, y, valuePaint)
                y += 17f
            }

            row("Code:", response.participantCode)
            row("Test:", if (response.testType == "PRE") "Pre-Training" else "Post-Training")
            // Keeps the first 10 characters, which is the date part of a timestamp written as
            // year-month-day followed by the time. Shorter strings are shown whole.
            row("Date:", response.submittedAt.take(10))
            // The place and role rows appear only when a Participant is supplied. A null field in
            // it shows as an em dash.
            if (participant != null) {
                row("Place of Registration:", participant.weredaKebele ?: "—")
                row("Role:", participant.role ?: "—")
            }
            // Adds an extra gap before the divider that follows.
            y += 6f
        }

        // ── Answer Breakdown (paginated) ─────────────────────────────────────

        private fun drawAnswerBreakdown() {
            // When the answer list is null or empty, no section is drawn and the footer follows
            // the participant details directly.
            val answers = response.answers ?: return
            if (answers.isEmpty()) return

            sectionTitle("Answer Breakdown")

            ensureSpace(20f)
            // Counts the answers flagged correct and shows that count next to the point totals
            // from the response.
            val correct = answers.count { it.isCorrect }
            canvas.drawText(
                "$correct / ${answers.size} correct  ·  ${response.totalScore.toInt()} / ${response.maxScore.toInt()} pts",
                MARGIN, y, paint("#374151", 10.5f)
            )
            y += 16f

            // Column x positions: Q#, Answer, Result, Score, Max
            val colX = floatArrayOf(MARGIN, 86f, 241f, 346f, 401f)

            // Reserves room so the column titles and the rule under them land on the same page.
            ensureSpace(24f)
            val headPaint = paint("#4F46E5", 9.5f, bold = true)
            // The titles use the same x positions as the row cells below (46, 86, 241, 346 and
            // 401), so each column lines up.
            canvas.drawText("Q#", colX[0], y, headPaint)
            canvas.drawText("Answer", colX[1], y, headPaint)
            canvas.drawText("Result", colX[2], y, headPaint)
            canvas.drawText("Score", colX[3], y, headPaint)
            canvas.drawText("Max", colX[4], y, headPaint)
            // The rule sits 4 points under the title baseline, and the first row's baseline is 9
            // points below the rule.
            y += 4f
            canvas.drawLine(MARGIN, y, MARGIN + CONTENT_W, y, strokePaint("#6366F1", 0.6f))
            y += 9f

            // Counts the rows drawn. This count drives the alternate shading, independent of
            // questionNumber.
            var rowIdx = 0
            for (ans in answers) {
                // Each row reserves 20 points. On odd rowIdx, a light rectangle is drawn from 13
                // points above to 5 points below the text baseline, covering the 10-point text,
                // and it is drawn before the text so the text stays on top.
                ensureSpace(20f)
                // Every second row gets a shaded background
                if (rowIdx % 2 == 1) canvas.drawRect(
                    MARGIN - 4f, y - 13f, MARGIN + CONTENT_W + 4f, y + 5f,
                    fillPaint("#F9FAFB")
                )
                // Incremented after the shading test, so row 0 is unshaded, row 1 is shaded, and
                // so on. The count continues across page breaks.
                rowIdx++

                val normalPaint = paint("#1F2937", 10f)
                // Correct results use bold green; wrong results use plain red.
                val correctPaint = paint("#059669", 10f, bold = true)
                val wrongPaint = paint("#DC2626", 10f)

                canvas.drawText("Q${ans.questionNumber}", colX[0], y, normalPaint)
                // An answer without a selected option key shows a placeholder. Values are cut to
                // 22 characters before drawing.
                canvas.drawText((ans.selectedOptionKey ?: "(open/rating)").take(22), colX[1], y, normalPaint)
                canvas.drawText(
                    if (ans.isCorrect) "✓ Correct" else "✗ Wrong",
                    colX[2], y,
                    if (ans.isCorrect) correctPaint else wrongPaint
                )
                // Scores are truncated to whole numbers, so an award of 0.5 shows as 0.
                canvas.drawText(ans.scoreAwarded.toInt().toString(), colX[3], y, normalPaint)
                canvas.drawText(ans.maxPoints.toInt().toString(), colX[4], y, normalPaint)
                // Advances 18 points per row, 2 points less than the reserve passed to
                // ensureSpace.
                y += 18f

                // A hint line with the expected key is added only for wrong answers whose correct
                // key is not blank. It reserves its own 14 points, so it can start on the next
                // page, separate from its row.
                if (!ans.isCorrect && !ans.correctOptionKey.isNullOrBlank()) {
                    ensureSpace(14f)
                    canvas.drawText(
                        "     ✎ Correct: ${ans.correctOptionKey}",
                        colX[1], y, paint("#059669", 9f)
                    )
                    y += 14f
                }
            }

            // Total row
            y += 8f
            // After an 8-point gap, reserves room for the separator and the total line together.
            ensureSpace(24f)
            canvas.drawLine(MARGIN, y, MARGIN + CONTENT_W, y, strokePaint("#D1D5DB", 0.5f))
            y += 10f
            canvas.drawText("TOTAL SCORE", MARGIN, y, paint("#111827", 11f, bold = true))
            // The totals line up under the Score and Max columns.
            canvas.drawText(response.totalScore.toInt().toString(), colX[3], y, paint("#4F46E5", 11f, bold = true))
            // The totals use the Score and Max x positions. The percentage and band label start at
            // 431, to the right of the Max column, in the band's color.
            canvas.drawText(response.maxScore.toInt().toString(), colX[4], y, paint("#4F46E5", 11f, bold = true))
            canvas.drawText("= ${response.scorePercentage.toInt()}%  (${bandLabel()})", 431f, y, paint(bandColor(), 11f, bold = true))
            y += 20f
        }

        // ── Utility ──────────────────────────────────────────────────────────

        private fun drawDivider() {
            // A divider advances 14 points, and the 16-point reserve keeps the line from being
            // drawn past bodyBottom.
            ensureSpace(16f)
            canvas.drawLine(MARGIN, y, MARGIN + CONTENT_W, y, strokePaint("#E5E7EB", 0.8f))
            y += 14f
        }

        /**
         * A section title reserves 20 points and advances 16, so the first content line starts 16
         * points below the title baseline.
         */
        private fun sectionTitle(text: String) {
            ensureSpace(20f)
            canvas.drawText(text, MARGIN, y, paint("#6366F1", 11f, bold = true))
            y += 16f
        }

        /**
         * Maps the band code to a hex color. Any code other than the three listed, including an
         * empty one, falls into the red branch.
         */
        private fun bandColor() = when (response.performanceBand) {
            "STRONG" -> "#10B981"
            "SATISFACTORY" -> "#06B6D4"
            "NEEDS_REINFORCEMENT" -> "#F59E0B"
            else -> "#EF4444"
        }

        /**
         * Uses the same band codes as bandColor, with bilingual labels for the three known bands;
         * other values are shown as they are.
         */
        private fun bandLabel() = when (response.performanceBand) {
            "STRONG" -> "STRONG — ከፍተኛ ብቃት"
            "SATISFACTORY" -> "SATISFACTORY — አጥጋቢ"
            "NEEDS_REINFORCEMENT" -> "NEEDS REINFORCEMENT — ድጋፍ ያስፈልጋል"
            else -> response.performanceBand
        }
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Generate and save a PDF for [response].
     * Supports multi-page layout — answer breakdown will auto-paginate.
     */
    fun exportResultPdf(
        context: Context,
        response: SubmissionResponse,
        participant: Participant?,
        agencyName: String = "CRVS Agency",
        place: String = "Ethiopia",
    ): File {
        // Creates a new document for each export. The finally block below closes it whether or not
        // writing succeeds.
        val document = PdfDocument()

        val renderer = PageRenderer(document, response, participant, agencyName, place)
        // All pages are drawn and finished before anything is written, so writeTo receives a
        // complete document.
        renderer.render()

        // App-specific Documents dir on external storage, or the internal files dir when unavailable.
        val outDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
        // Puts a timestamp with second resolution in the file name, so exports made in different
        // seconds get distinct names.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The participant code is inserted into the file name unchanged.
        val outFile = File(outDir, "CRVS_Result_${response.participantCode}_$stamp.pdf")

        try {
            // use closes the stream even if writeTo throws. Any exception still reaches the caller
            // after the finally block closes the document.
            FileOutputStream(outFile).use { document.writeTo(it) }
        } finally {
            document.close()
        }

        // Returns the written file so the caller can open or share it.
        return outFile
    }

    /**
     * Generate a master roster PDF including all submitted examinee details.
     */
    fun exportAllSubmissionsPdf(
        context: Context,
        submissions: List<SubmissionRecordItem>,
        agencyName: String = "CRVS Agency",
        place: String = "Ethiopia"
    ): File {
        // Follows the same write-and-close pattern as exportResultPdf; the roster renderer can
        // produce any number of pages.
        val document = PdfDocument()
        val renderer = AllSubmissionsPageRenderer(document, submissions, agencyName)
        renderer.render()

        // getExternalFilesDir returns null when external app storage is unavailable; the internal
        // files directory is used in that case.
        val outDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The roster file name carries only the timestamp, with no participant code.
        val outFile = File(outDir, "CRVS_All_Examinee_Results_$stamp.pdf")

        try {
            FileOutputStream(outFile).use { document.writeTo(it) }
        } finally {
            document.close()
        }

        return outFile
    }

    /**
     * Certificate PDF built from a single submission record.
     */
    fun exportSingleSubmissionRecordPdf(
        context: Context,
        item: SubmissionRecordItem,
        agencyName: String = "CRVS Agency",
        place: String = "Ethiopia"
    ): File {
        // Reuses the certificate layout: SingleRecordPageRenderer maps the record into the
        // certificate field map and draws one page.
        val document = PdfDocument()
        val renderer = SingleRecordPageRenderer(document, item, context, agencyName, place)
        renderer.render()

        val outDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Named after the participant code, while exportCertificatePdf names its files after the
        // certificate number.
        val outFile = File(outDir, "CRVS_Certificate_${item.participantCode}_$stamp.pdf")

        try {
            FileOutputStream(outFile).use { document.writeTo(it) }
        } finally {
            document.close()
        }

        return outFile
    }

    /**
     * Generate and save a CERTIFICATE PDF.
     *
     * The page uses the `certificate_template` drawable as background when it can be
     * loaded; otherwise a drawn background with borders is used.
     *
     * @param cert   certificate fields as a Map (keys: certificate_number,
     *               full_name, participant_code, wereda_kebele, role, gender,
     *               test_type, score_percentage, total_score,
     *               max_score, performance_band, issued_by, issued_at, proclamation)
     * @param context Android context for the template drawable and the output directory
     */
    fun exportCertificatePdf(
        context: Context,
        cert: Map<String, Any?>,
        agencyName: String = "CRVS Agency",
        place: String = "Ethiopia",
    ): File {
        // The context serves two purposes: the renderer uses it to look up the template drawable,
        // and this method uses it to find the output directory.
        val document = PdfDocument()
        val renderer = CertificatePageRenderer(document, cert, context, agencyName, place)
        renderer.render()

        val outDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
        // A missing or non-String certificate number is replaced by a fixed literal, but only for
        // the file name; in that case the page itself shows "N/A".
        val rawNum = cert["certificate_number"] as? String ?: "D001456BABCD123"
        // Slashes and spaces are replaced because a slash would act as a directory separator in
        // the path. For example, "AB/12 34" becomes "AB_12_34".
        val certNum = rawNum.replace("/", "_").replace(" ", "_")
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val outFile = File(outDir, "Certificate_${certNum}_$stamp.pdf")

        try {
            FileOutputStream(outFile).use { document.writeTo(it) }
        } finally {
            document.close()
        }

        return outFile
    }

    /**
     * Renders a bilingual certificate page.
     */
    private class CertificatePageRenderer(
        private val document: PdfDocument,
        private val cert: Map<String, Any?>,
        private val context: Context?,
        private val agencyName: String,
        private val place: String,
    ) {
        /**
         * Draws a single page at absolute coordinates, with no pagination. Values placed in info
         * cells are shortened by drawInfoCell; other text is drawn at its full width.
         */
        fun render() {
            // Page number 1 is fixed because each call produces exactly one page.
            val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create()
            val page = document.startPage(pageInfo)
            val c = page.canvas

            // Extract raw variables safely
            val certNum = cert["certificate_number"] as? String ?: "N/A"
            // Each field is read with a safe cast, so a missing key or a value of another type
            // falls back to the default on the right.
            val pCode = cert["participant_code"] as? String ?: "N/A"
            // A missing name falls back to the participant code, and surrounding whitespace is
            // trimmed.
            val fullName = (cert["full_name"] as? String ?: pCode).trim()
            // Both a missing place and an empty place show the agency name.
            val registrationPlace = (cert["wereda_kebele"] as? String)?.ifEmpty { agencyName } ?: agencyName
            // A missing issue date becomes today's date in day.month.year form.
            val issuedAt = cert["issued_at"] as? String ?: SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date())
            // Keeps the first 10 characters, which is the date part of a timestamp; an empty
            // string falls back to today's date.
            val displayDate = issuedAt.take(10).ifEmpty { SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date()) }

            val genderRaw = cert["gender"] as? String ?: "Female"
            val isMale = genderRaw.uppercase().startsWith("M") || genderRaw.contains("\u12c8\u1295\u12f5")

            // Both a missing role and an empty role fall back to the default title.
            val assignedRole = (cert["role"] as? String)?.ifEmpty { "Vital Events Registrar" } ?: "Vital Events Registrar"
            // The value is uppercased before the prefix test, so "post", "POST" and "Post-Test"
            // all count as post-test; any other value is treated as pre-test. A missing value
            // defaults to POST.
            val testRaw = (cert["test_type"] as? String ?: "POST").uppercase()
            val isPost = testRaw.startsWith("POST")
            val testName = if (isPost) "Post-Test (\u12f5\u1205\u1228-\u1219\u12a8\u122b)" else "Pre-Test (\u1245\u12f5\u1218-\u1219\u12a8\u122b)"

            // Numbers of any numeric type are accepted and truncated, so 87.5 becomes 87. A
            // missing max score defaults to 24; a missing total or percentage defaults to 0.
            val scorePct = (cert["score_percentage"] as? Number)?.toInt() ?: 0
            val totalScore = (cert["total_score"] as? Number)?.toInt() ?: 0
            val maxScore = (cert["max_score"] as? Number)?.toInt() ?: 24
            val perfBand = cert["performance_band"] as? String ?: "SATISFACTORY"
            // Without an issuer, the signature line shows the agency name followed by "Director".
            val issuer = cert["issued_by"] as? String ?: "$agencyName Director"
            val id = cert["submission_id"] ?: cert["id"]

            // Palette
            val accentBlue = "#0284C7"
            val darkTextBlue = "#003D7A"
            val highlightGreen = "#078930"

            // Uses the same band codes as the result renderer, but SATISFACTORY is drawn in the
            // certificate's accent blue here.
            val statusColor = when (perfBand) {
                "STRONG" -> "#10B981"
                "SATISFACTORY" -> "#0284C7"
                "NEEDS_REINFORCEMENT" -> "#F59E0B"
                else -> "#EF4444"
            }

            // Bilingual labels for the three known bands; any other code is printed as it is.
            val formattedStatus = when (perfBand) {
                "STRONG" -> "STRONG — ከፍተኛ ብቃት"
                "SATISFACTORY" -> "SATISFACTORY — አጥጋቢ"
                "NEEDS_REINFORCEMENT" -> "NEEDS REINFORCEMENT — ተጨማሪ ድጋፍ"
                else -> perfBand
            }

            // ── 1. Background & Borders ──────────────────────
            if (context == null || !drawTemplate(c, context)) {
                // Background Wash (Fallback if template fails)
                c.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), PAGE_HEIGHT.toFloat(), fillPaint("#EBF5FB"))

                // Subtle concentric-circle watermark
                val watermarkPaint = strokePaint(accentBlue, 0.45f)
                // Setting the watermark alpha to 26 of 255 keeps the rings faint behind the text.
                watermarkPaint.alpha = 26
                // Radii run 40, 56, ... 488, which gives 29 circles centered on the page; the
                // larger ones extend past the page edges.
                for (r in 40..500 step 16) {
                    c.drawCircle(PAGE_WIDTH / 2f, PAGE_HEIGHT / 2f, r.toFloat(), watermarkPaint)
                }

                // Outer thick solid border
                c.drawRect(RectF(18f, 18f, PAGE_WIDTH.toFloat() - 18f, PAGE_HEIGHT.toFloat() - 18f), strokePaint("#004C99", 2.2f))

                // Inner thin elegant double border
                c.drawRect(RectF(24f, 24f, PAGE_WIDTH.toFloat() - 24f, PAGE_HEIGHT.toFloat() - 24f), strokePaint("#026CB6", 0.8f))
            }

            // ── 2. Top Ribbon & Emblem ────────────────────────
            // Green / Yellow / Red corner ribbon bars (Ethiopian colors)
            c.drawRect(RectF(36f, 34f, 76f, 42f), fillPaint(highlightGreen))
            // Three stacked 8-point bars form a 40 x 24 block at the top left, beneath the emblem
            // circle.
            c.drawRect(RectF(36f, 42f, 76f, 50f), fillPaint("#FCDD09"))
            c.drawRect(RectF(36f, 50f, 76f, 58f), fillPaint("#DA121A"))

            // Blue circle with star on the ribbon
            c.drawCircle(56f, 46f, 5.5f, fillPaint("#0F47AF"))
            // A star baseline 3 points below the circle center at 46 places the 7-point glyph
            // roughly inside the 5.5-point circle.
            c.drawText("★", 56f, 49f, paint("#FCDD09", 7f, align = Paint.Align.CENTER))

            // ── 3. Titles ────────────────────────────────────
            val centerX = PAGE_WIDTH / 2f
            // The title and the agency line are both centered on the page; the agency name is
            // uppercased.
            c.drawText("CERTIFICATE OF COMPETENCY", centerX, 44f, paint("#004C99", 15f, bold = true, align = Paint.Align.CENTER))
            c.drawText(agencyName.uppercase(), centerX, 56f, paint(accentBlue, 7.5f, bold = true, align = Paint.Align.CENTER))

            // ── 4. Serial Number (Top Right) ─────────────────
            c.drawText("No. $certNum", PAGE_WIDTH - 36f, 44f, paint("#0B1F3A", 8.5f, bold = true, align = Paint.Align.RIGHT))

            // ── 5. Thin Ornamental Dividers ──────────────────
            val div1 = strokePaint(accentBlue, 0.8f); div1.alpha = 120
            // The separator at 64 runs from x 36 to 559, the same left and right bounds used by
            // the grids below.
            c.drawLine(36f, 64f, PAGE_WIDTH - 36f, 64f, div1)

            // ── 6. Recipient Entry ───────────────────────────
            c.drawText("This certifies that", centerX, 84f, paint(accentBlue, 9f, align = Paint.Align.CENTER))

            // Recipient Name
            c.drawText(fullName, centerX, 112f, paint(darkTextBlue, 20f, bold = true, align = Paint.Align.CENTER))

            // ── 7. Declaration Text ──────────────────────────
            val lineBelow = strokePaint(accentBlue, 0.7f); lineBelow.alpha = 100
            // A 180-point underline centered under the recipient name.
            c.drawLine(centerX - 90f, 120f, centerX + 90f, 120f, lineBelow)

            val declText = "has demonstrated competency in Civil Registration and Vital Statistics (Proclamation No. 1370/2024)"
            // The declaration is drawn as a single unwrapped line.
            c.drawText(declText, centerX, 134f, paint(darkTextBlue, 8.5f, align = Paint.Align.CENTER))

            // ── 8. Two-Column Details Grid Rows ──────────────
            val colW = (559f - 36f - 8f) / 2f

            // Row 1: Place of Registration & Role
            drawInfoCell(c, "Place of Registration", registrationPlace, 36f, 148f, colW)
            // Each column is colW = (559 - 36 - 8) / 2 = 257.5 wide, so the right column starts at
            // 36 + 257.5 + 8 = 301.5 and ends at 559.
            drawInfoCell(c, "Role", assignedRole, 36f + colW + 8f, 148f, colW)

            // Row 2: Assessment Type & Date Issued
            drawInfoCell(c, "Assessment Type", testName, 36f, 186f, colW)
            // The second row starts 38 points below the first. Each cell is 32 points tall, which
            // leaves 6 points between rows.
            drawInfoCell(c, "Date Issued", displayDate, 36f + colW + 8f, 186f, colW)

            // ── 9. Triple Highlight Block ────────────────────
            val hBoxRect = RectF(36f, 228f, 36f + colW + 8f + colW, 284f)
            // The highlight box spans x 36 to 559 (523 wide). Its fill uses alpha 22 and its
            // outline alpha 100, both in the band color.
            c.drawRoundRect(hBoxRect, 8f, 8f, fillPaint(statusColor).also { it.alpha = 22 })
            c.drawRoundRect(hBoxRect, 8f, 8f, strokePaint(statusColor, 1.0f).also { it.alpha = 100 })

            // Triple Cells
            val hBoxW = hBoxRect.width() / 3f

            // Cell 1: Earned
            c.drawText("$totalScore / $maxScore pts", 36f + hBoxW / 2f, 254f, paint(darkTextBlue, 16f, bold = true, align = Paint.Align.CENTER))
            // hBoxW = 523 / 3 ≈ 174.3, so the three cell centers fall at about 123.2, 297.5 and
            // 471.8, and the dividers at about 210.3 and 384.7.
            c.drawText("Score Earned", 36f + hBoxW / 2f, 268f, paint(accentBlue, 7.5f, align = Paint.Align.CENTER))
            val vLine1 = strokePaint(accentBlue, 0.6f); vLine1.alpha = 80
            c.drawLine(36f + hBoxW, 238f, 36f + hBoxW, 274f, vLine1)

            // Cell 2: Score / Percentage
            c.drawText("$scorePct%", 36f + hBoxW + hBoxW / 2f, 254f, paint(statusColor, 16f, bold = true, align = Paint.Align.CENTER))
            c.drawText("Score Percentage", 36f + hBoxW + hBoxW / 2f, 268f, paint(accentBlue, 7.5f, align = Paint.Align.CENTER))
            val vLine2 = strokePaint(accentBlue, 0.6f); vLine2.alpha = 80
            c.drawLine(36f + hBoxW * 2f, 238f, 36f + hBoxW * 2f, 274f, vLine2)

            // Cell 3: Performance Band
            c.drawText(formattedStatus, 36f + hBoxW * 2f + hBoxW / 2f, 254f, paint(statusColor, 9.5f, bold = true, align = Paint.Align.CENTER))
            c.drawText("Performance Band", 36f + hBoxW * 2f + hBoxW / 2f, 268f, paint(accentBlue, 7.5f, align = Paint.Align.CENTER))

            // ── 10. Issuing Authority Box ────────────────────
            val authBoxRect = RectF(36f, 298f, 36f + colW + 8f + colW, 326f)
            // A faint box at alpha 10 holds the issuing authority lines.
            c.drawRoundRect(authBoxRect, 5f, 5f, fillPaint(darkTextBlue).also { it.alpha = 10 })
            c.drawText("Issuing Authority", 42f, 309f, paint(accentBlue, 6.5f, bold = true))

            // The proclamation text comes from the map when it is present as a String; otherwise
            // the default string is used.
            val proc = cert["proclamation"] as? String ?: "Proclamation No. 1370/2024"
            c.drawText("$agencyName  ·  $proc", 42f, 320f, paint(darkTextBlue, 8.5f, bold = true))

            // ── 11. Decorative QR-style Pattern ──────────────
            val qrRect = RectF(36f, 342f, 116f, 422f)
            // A white 80 x 80 square with a thin gray border forms the background of the pattern.
            c.drawRect(qrRect, fillPaint("#FFFFFF"))
            c.drawRect(qrRect, strokePaint("#94A3B8", 0.8f))

            // Finder squares in three corners
            drawFinder(c, 41f, 347f)
            // The finders sit at the top-left, top-right and bottom-left corners. Each is 22
            // points square: black, then a white inset of 3, then a black 10 x 10 center.
            drawFinder(c, 89f, 347f)
            drawFinder(c, 41f, 395f)

            val qrBlock = fillPaint("#000000")
            // An 11 x 11 grid of 4.5-point squares at a 6-point pitch, starting at (42, 348). A
            // cell is filled when (5·row + 11·col + col·row) mod 3 is 0 and it lies outside the
            // three 4 x 4 corner zones kept clear for the finders. For example, row 5, col 2 gives
            // 25 + 22 + 10 = 57, which is 0 mod 3, so a square is drawn at (54, 378).
            for (row in 0..10) {
                for (col in 0..10) {
                    val sq = (row * 5 + col * 11 + col * row) % 3
                    if (sq == 0 && !(col < 4 && row < 4) && !(col > 6 && row < 4) && !(col < 4 && row > 6)) {
                        c.drawRect(42f + col * 6f, 348f + row * 6f, 42f + col * 6f + 4.5f, 348f + row * 6f + 4.5f, qrBlock)
                    }
                }
            }

            // The label is centered under the pattern box, which spans x 36 to 116.
            c.drawText("Scan to verify", 76f, 432f, paint(accentBlue, 6.5f, align = Paint.Align.CENTER))

            // ── 12. Signature Block ──────────────────────────
            val sigX = 180f

            // Decorative signature stroke
            val sigPath = Path().apply {
                // The first subpath is a wavy stroke made of three cubic curves. The second moveTo
                // starts a separate, nearly flat underline stroke.
                moveTo(sigX, 440f)
                cubicTo(sigX + 10f, 424f, sigX + 20f, 428f, sigX + 30f, 436f)
                cubicTo(sigX + 38f, 445f, sigX + 48f, 432f, sigX + 60f, 438f)
                cubicTo(sigX + 72f, 444f, sigX + 88f, 430f, sigX + 110f, 436f)
                moveTo(sigX + 2f, 447f)
                cubicTo(sigX + 40f, 445f, sigX + 80f, 449f, sigX + 125f, 445f)
            }
            c.drawPath(sigPath, strokePaint("#0C4A6E", 1.6f))

            // The issuer name is drawn at baseline 436, over the stroke drawn just before it.
            c.drawText(issuer, sigX + 2f, 436f, paint("#0C4A6E", 8f, bold = true))
            // The signature line spans 140 points; the label and the place follow below it in
            // 10-point steps.
            c.drawLine(sigX, 452f, sigX + 140f, 452f, strokePaint(accentBlue, 0.7f))
            c.drawText("Authorized Signature", sigX, 462f, paint(accentBlue, 6.5f))
            c.drawText("Place: $place", sigX, 472f, paint(accentBlue, 6f))

            // ── 13. Rotated Seal Stamp ───────────────────────
            c.save()
            val stampCx = 510f
            val stampCy = 448f
            // Rotates by -6 degrees around the stamp center at (510, 448). Everything drawn before
            // the matching c.restore() comes out tilted, and c.save() above marks the state to
            // return to.
            c.rotate(-6f, stampCx, stampCy)

            val stampStroke = strokePaint(darkTextBlue, 2.2f); stampStroke.alpha = 210
            // The outer ring has radius 44 and the inner ring radius 40; both are translucent.
            c.drawCircle(stampCx, stampCy, 44f, stampStroke)
            val innerStampStroke = strokePaint(darkTextBlue, 0.9f); innerStampStroke.alpha = 180
            c.drawCircle(stampCx, stampCy, 40f, innerStampStroke)

            // Stamp dotted marks
            for (dotAng in 0 until 360 step 12) {
                // Places one dot every 12 degrees, 30 in all, on a circle of radius 36 inside the
                // rings. For example, the 0-degree dot is at (546, 448) before rotation.
                val ang = Math.toRadians(dotAng.toDouble())
                val dx = stampCx + (36.0 * Math.cos(ang)).toFloat()
                val dy = stampCy + (36.0 * Math.sin(ang)).toFloat()
                val stampDot = strokePaint(darkTextBlue, 0.8f); stampDot.alpha = 170
                c.drawCircle(dx, dy, 0.7f, stampDot)
            }

            val sealT1 = paint(darkTextBlue, 5.5f, bold = true, align = Paint.Align.CENTER); sealT1.alpha = 220
            // The agency name is drawn above the center and the seal text below it, both inside
            // the inner ring.
            c.drawText(agencyName.uppercase(), stampCx, stampCy - 26f, sealT1)
            val sealT2 = paint(darkTextBlue, 5.5f, bold = true, align = Paint.Align.CENTER); sealT2.alpha = 220
            c.drawText("OFFICIAL SEAL · ማህተም", stampCx, stampCy + 33f, sealT2)

            // Stamp inner cross details
            val hLine = strokePaint(darkTextBlue, 1.8f); hLine.alpha = 210
            // A horizontal bar 36 points wide and a vertical bar 28 points tall form a cross
            // inside the stamp.
            c.drawLine(stampCx - 18f, stampCy - 4f, stampCx + 18f, stampCy - 4f, hLine)
            val vLine = strokePaint(darkTextBlue, 2.2f); vLine.alpha = 210
            c.drawLine(stampCx, stampCy - 14f, stampCx, stampCy + 14f, vLine)

            // Small emblem shapes inside the stamp: base bar and two side curves
            val lb = RectF(stampCx - 9f, stampCy + 12f, stampCx + 9f, stampCy + 16f)
            // The base bar and the two closed quadratic shapes are filled at alpha 190.
            c.drawRect(lb, fillPaint(darkTextBlue).also { it.alpha = 190 })
            val lEar1 = Path().apply { moveTo(stampCx - 22f, stampCy + 7f); quadTo(stampCx - 14f, stampCy + 13f, stampCx - 8f, stampCy + 7f); close() }
            c.drawPath(lEar1, fillPaint(darkTextBlue).also { it.alpha = 190 })
            val lEar2 = Path().apply { moveTo(stampCx + 8f, stampCy + 7f); quadTo(stampCx + 14f, stampCy + 13f, stampCx + 22f, stampCy + 7f); close() }
            c.drawPath(lEar2, fillPaint(darkTextBlue).also { it.alpha = 190 })

            // Returns the canvas to the unrotated state saved before the stamp.
            c.restore()

            // Finishes the only page; the caller then writes the document.
            document.finishPage(page)
        }

        /**
         * Returns true only when the template bitmap was drawn. render() skips this call when
         * context is null, and a false result makes it draw the built-in background and borders
         * instead. getIdentifier returns 0 when no drawable with that name exists.
         */
        private fun drawTemplate(canvas: Canvas, context: Context): Boolean {
            return try {
                val resId = context.resources.getIdentifier("certificate_template", "drawable", context.packageName)
                if (resId == 0) return false
                // decodeResource returns null when the resource cannot be decoded into a bitmap.
                val bg = BitmapFactory.decodeResource(context.resources, resId) ?: return false
                val destRect = Rect(0, 0, PAGE_WIDTH, PAGE_HEIGHT)
                // A null source rectangle draws the whole bitmap, scaled to fill the entire page.
                canvas.drawBitmap(bg, null, destRect, null)
                // The bitmap is released right after drawing because it is not used again.
                bg.recycle()
                true
            } catch (e: Exception) {
                // Any exception during lookup or decoding also leads to the drawn background.
                false
            }
        }

        /**
         * Draws a 32-point-tall tinted box with a small label and a bold value under it.
         */
        private fun drawInfoCell(c: Canvas, label: String, value: String, x: Float, y: Float, w: Float) {
            val rect = RectF(x, y, x + w, y + 32f)
            c.drawRoundRect(rect, 5f, 5f, fillPaint("#003D7A").also { it.alpha = 14 })

            c.drawText(label, x + 6f, y + 12f, paint("#0284C7", 6.5f, bold = true))

            val maxChars = 30
            // Values longer than 30 characters are cut to 28 and followed by an ellipsis, 29
            // characters in all. For example, a 35-character role shows its first 28 characters
            // plus "…".
            val valDisp = if (value.length > maxChars) value.take(maxChars - 2) + "…" else value
            c.drawText(valDisp, x + 6f, y + 25f, paint("#003D7A", 9f, bold = true))
        }

        private fun drawFinder(c: Canvas, x: Float, y: Float) {
            c.drawRect(x, y, x + 22f, y + 22f, fillPaint("#000000"))
            c.drawRect(x + 3f, y + 3f, x + 19f, y + 19f, fillPaint("#FFFFFF"))
            c.drawRect(x + 6f, y + 6f, x + 16f, y + 16f, fillPaint("#000000"))
        }
    }


    /**
     * Paginated results table for all examinee submissions.
     */
    private class AllSubmissionsPageRenderer(
        private val document: PdfDocument,
        private val submissions: List<SubmissionRecordItem>,
        private val agencyName: String,
    ) {
        /**
         * Uses the same pagination scheme as the result renderer, but with its own bounds.
         */
        private var pageNumber = 1
        private var y = 0f
        private val leftPad = 36f
        /**
         * In this renderer y marks the top of the next block. Content on every page starts here,
         * and on pages after the first the table header is redrawn at this position.
         */
        private val topPad = 118f
        /**
         * Rows may not extend below 794; the footer rule sits at 802 and its text at 816.
         */
        private val bottomBoundary = 794f
        private lateinit var canvas: Canvas
        private lateinit var currentPage: PdfDocument.Page

        /**
         * Page 1 holds the summary boxes and then the table. Later pages get a header and a table
         * header from newPage.
         */
        fun render() {
            openPage()
            drawHeader(true)
            y = topPad

            drawExecutiveSummary()
            drawTableHeader()
            drawRows()
            drawFooter()

            document.finishPage(currentPage)
        }

        private fun openPage() {
            val info = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create()
            currentPage = document.startPage(info)
            canvas = currentPage.canvas
        }

        /**
         * As in the result renderer, the footer is drawn before pageNumber is incremented. The
         * table header is then redrawn after the new page header, so every page carries column
         * titles.
         */
        private fun newPage() {
            drawFooter()
            document.finishPage(currentPage)
            pageNumber++
            openPage()
            drawHeader(false)
            y = topPad
            drawTableHeader()
        }

        /**
         * Same check as in the result renderer, but against bottomBoundary.
         */
        private fun ensureSpace(needed: Float) {
            if (y + needed > bottomBoundary) newPage()
        }

        private fun drawHeader(isFirstPage: Boolean) {
            // Uses a darker header band than the result document, with the same 88-point height.
            canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 88f, fillPaint("#1E1B4B"))
            canvas.drawText("CRVS — Master Results Roster", leftPad, 36f, paint("#FFFFFF", 17f, true))
            val dateStr = SimpleDateFormat("dd MMM yyyy", Locale.US).format(Date())
            canvas.drawText("$dateStr  ·  Page $pageNumber", leftPad, 56f, paint("#A5B4FC", 9f))
            canvas.drawLine(0f, 88f, PAGE_WIDTH.toFloat(), 88f, strokePaint("#4338CA", 1.5f))
        }

        private fun drawFooter() {
            // The footer text is centered at 297.5, the page's horizontal center.
            canvas.drawLine(leftPad, bottomBoundary + 8f, PAGE_WIDTH - leftPad, bottomBoundary + 8f, strokePaint("#E2E8F0", 0.6f))
            canvas.drawText(
                "CRVS Gather · $agencyName  ·  Page $pageNumber",
                297.5f, bottomBoundary + 22f, paint("#94A3B8", 8f, align = Paint.Align.CENTER)
            )
        }

        private fun drawExecutiveSummary() {
            // The summary figures cover the whole list, not a single page.
            val total = submissions.size
            // Test types are compared case-insensitively. A value other than PRE or POST counts in
            // neither figure, so pre + post can be less than the total.
            val pre = submissions.count { it.testType.uppercase() == "PRE" }
            val post = submissions.count { it.testType.uppercase() == "POST" }
            // Both figures guard against an empty list. The average percentage is truncated, so
            // 72.6 becomes 72.
            val avgScore = if (total > 0) submissions.map { it.scorePercentage }.average().toInt() else 0
            val passingCount = submissions.count { it.scorePercentage >= 60f }
            // Passing means a score of at least 60 percent. For example, 7 passing out of 9 gives
            // 77.7, which is truncated to 77.
            val passingRate = if (total > 0) (passingCount.toFloat() / total * 100).toInt() else 0

            // The four boxes share the width between the pads, with three 8-point gaps: (595 - 72
            // - 24) / 4 = 124.75.
            val boxWidth = (PAGE_WIDTH - leftPad * 2 - 24f) / 4f
            val boxHeight = 46f
            val margin = 8f

            val stats = listOf(
                Pair("TOTAL EXAMINEES", total.toString()),
                Pair("PRE / POST", "$pre / $post"),
                Pair("AVERAGE SCORE", "$avgScore%"),
                Pair("PASSING RATE", "$passingRate% (≥60%)")
            )

            // Box i starts at 36 + i × 132.75, so the fourth box ends at 559, matching the right
            // pad.
            stats.forEachIndexed { index, stat ->
                val x = leftPad + index * (boxWidth + margin)
                val rect = RectF(x, y, x + boxWidth, y + boxHeight)

                // Background
                canvas.drawRoundRect(rect, 8f, 8f, fillPaint("#F1F5F9"))
                canvas.drawRoundRect(rect, 8f, 8f, strokePaint("#CBD5E1", 0.8f))

                // Label
                canvas.drawText(stat.first, x + 8f, y + 16f, paint("#64748B", 8f, bold = true))

                // Value
                canvas.drawText(stat.second, x + 8f, y + 36f, paint("#0F172A", 14f, bold = true))
            }

            // Advances past the boxes plus a 16-point gap before the table.
            y += boxHeight + 16f
        }

        /**
         * Here y is the top of a 22-point band, and the titles sit on a baseline 14 points below
         * it. The x offsets match the ones used in drawRows.
         */
        private fun drawTableHeader() {
            val rowHeight = 22f
            canvas.drawRect(leftPad, y, PAGE_WIDTH - leftPad, y + rowHeight, fillPaint("#4338CA"))

            val p = paint("#FFFFFF", 9f, true)
            canvas.drawText("#", leftPad + 6f, y + 14f, p)
            canvas.drawText("Participant Code", leftPad + 28f, y + 14f, p)
            canvas.drawText("Place of Registration", leftPad + 130f, y + 14f, p)
            canvas.drawText("Role", leftPad + 250f, y + 14f, p)
            canvas.drawText("Mode", leftPad + 335f, y + 14f, p)
            canvas.drawText("Score", leftPad + 385f, y + 14f, p)
            canvas.drawText("%", leftPad + 435f, y + 14f, p)
            canvas.drawText("Classification", leftPad + 465f, y + 14f, p)

            // Leaves 2 points below the band before the first row.
            y += rowHeight + 2f
        }

        /**
         * Each row reserves 22 points and advances 21. The 20-point stripe is drawn on even
         * indexes, so the first row of the list is shaded.
         */
        private fun drawRows() {
            submissions.forEachIndexed { index, item ->
                ensureSpace(22f)

                // Zebra striping
                if (index % 2 == 0) {
                    canvas.drawRect(leftPad, y, PAGE_WIDTH - leftPad, y + 20f, fillPaint("#F8FAFC"))
                }

                // Row border
                canvas.drawLine(leftPad, y + 20f, PAGE_WIDTH - leftPad, y + 20f, strokePaint("#F1F5F9", 0.5f))

                val p = paint("#1E293B", 8.5f)
                // The row number is the 1-based position in the list and continues across pages.
                canvas.drawText("${index + 1}", leftPad + 6f, y + 13f, paint("#64748B", 8f))
                canvas.drawText(item.participantCode, leftPad + 28f, y + 13f, paint("#0F172A", 8.5f, true))

                // A missing place shows the agency name. A place longer than 20 characters is cut
                // to 18 and followed by an ellipsis.
                val member = item.weredaKebele ?: agencyName
                val memberDisp = if (member.length > 20) member.take(18) + "…" else member
                canvas.drawText(memberDisp, leftPad + 130f, y + 13f, p)

                // A missing role shows "Registrar". A role longer than 14 characters is cut to 12
                // and followed by an ellipsis.
                val role = item.role ?: "Registrar"
                val roleDisp = if (role.length > 14) role.take(12) + "…" else role
                canvas.drawText(roleDisp, leftPad + 250f, y + 13f, p)

                // Only POST, in any letter case, is shown as POST; every other value is shown as
                // PRE.
                val isPost = item.testType.uppercase() == "POST"
                val modeColor = if (isPost) "#10B981" else "#F59E0B"
                canvas.drawText(if (isPost) "POST" else "PRE", leftPad + 335f, y + 13f, paint(modeColor, 8.5f, true))

                canvas.drawText("${item.totalScore.toInt()}/${item.maxScore.toInt()}", leftPad + 385f, y + 13f, paint("#334155", 8.5f, true))

                // The percentage is green at 60 or above and amber below, using the same threshold
                // as the passing rate in the summary.
                val percentColor = if (item.scorePercentage >= 60f) "#10B981" else "#F59E0B"
                canvas.drawText("${item.scorePercentage.toInt()}%", leftPad + 435f, y + 13f, paint(percentColor, 8.5f, true))

                // SATISFACTORY uses the roster's indigo. The raw band code is printed, so an
                // unknown code appears unchanged, in red.
                val bandColor = when (item.performanceBand) {
                    "STRONG" -> "#10B981"
                    "SATISFACTORY" -> "#4338CA"
                    "NEEDS_REINFORCEMENT" -> "#F59E0B"
                    else -> "#EF4444"
                }
                canvas.drawText(item.performanceBand, leftPad + 465f, y + 13f, paint(bandColor, 8f, true))

                y += 21f
            }

            // Signature line below the table
            ensureSpace(36f)
            // The 36-point reserve keeps the signature line and its label together on one page.
            y += 12f
            canvas.drawLine(leftPad, y, leftPad + 160f, y, strokePaint("#94A3B8", 0.8f))
            canvas.drawText("Authorized Signature", leftPad, y + 12f, paint("#94A3B8", 8f))
            y += 24f
        }
    }


    /**
     * Maps a single submission record to certificate fields and renders the certificate page.
     */
    private class SingleRecordPageRenderer(
        private val document: PdfDocument,
        private val item: SubmissionRecordItem,
        private val context: Context?,
        private val agencyName: String,
        private val place: String,
    ) {
        /**
         * Uses the first 10 characters of submittedAt when it has at least 10; otherwise it uses
         * today's date in day.month.year form.
         */
        fun render() {
            val issuedAt = if (item.submittedAt.length >= 10) item.submittedAt.take(10) else SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date())
            // Without a stored certificate number, one is built from a fixed prefix plus the
            // participant code with hyphens removed, keeping its last 8 characters. For example,
            // "AB-12-3456-78" gives "12345678".
            val certNum = item.certificateNumber ?: "CRVS-2026-${item.participantCode.replace("-", "").takeLast(8)}"

            // The keys must match the ones CertificatePageRenderer reads. The participant code is
            // used as full_name, and a missing place, role, gender or approver gets a default here
            // before the renderer applies its own defaults.
            val certMap = mapOf<String, Any?>(
                "certificate_number" to certNum,
                "participant_code" to item.participantCode,
                "full_name" to item.participantCode,
                "wereda_kebele" to (item.weredaKebele ?: agencyName),
                "role" to (item.role ?: "Certified Vital Events Registrar"),
                "gender" to (item.gender ?: "Female"),
                "survey_title_en" to "$agencyName Competency Assessment",
                "test_type" to item.testType,
                "score_percentage" to item.scorePercentage,
                "total_score" to item.totalScore,
                "max_score" to item.maxScore,
                "performance_band" to item.performanceBand,
                "issued_by" to (item.approvedBy ?: "$agencyName Director"),
                "issued_at" to issuedAt,
                "submission_id" to item.id
            )

            // Delegates the drawing to the certificate renderer, which starts and finishes the
            // single page in this document.
            val renderer = CertificatePageRenderer(document, certMap, context, agencyName, place)
            renderer.render()
        }
    }
}
