/*
 * STAND-IN, not the app: a Robolectric shadow of android.graphics.pdf.PdfDocument, which has no
 * native backend under Robolectric ("document is closed!"). Each page is a canvas over a Bitmap, so
 * the app's drawing really happens (visible with @GraphicsMode(NATIVE)); the text drawn on a page
 * is also recorded. writeTo writes a real PDF through Apache PDFBox: one image a page, with the
 * recorded text laid invisibly at its place so that readers can search and extract it.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {

    /** A page canvas that also keeps each text it is asked to draw, with its position. */
    class PageCanvas(val bitmap: Bitmap) : Canvas(bitmap) {
        val texts = mutableListOf<Triple<String, Float, Float>>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += Triple(text, x, y)
            super.drawText(text, x, y, paint)
        }
    }

    private val finished = mutableListOf<Pair<PdfDocument.PageInfo, PageCanvas>>()
    private var open: PdfDocument.Page? = null
    private var closed = false

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(open == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.WHITE)
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, PageCanvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )
        open = page
        return page
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        check(page === open) { "invalid page" }
        finished += page.info to (page.canvas as PageCanvas)
        open = null
    }

    @Implementation
    protected fun getPages(): List<PdfDocument.PageInfo> = finished.map { it.first }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        PDDocument().use { pdf ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            for ((info, canvas) in finished) {
                val w = info.pageWidth
                val h = info.pageHeight
                val page = PDPage(PDRectangle(w.toFloat(), h.toFloat()))
                pdf.addPage(page)
                val pixels = IntArray(w * h)
                canvas.bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
                image.setRGB(0, 0, w, h, pixels, 0, w)
                PDPageContentStream(pdf, page).use { cs ->
                    cs.drawImage(LosslessFactory.createFromImage(pdf, image), 0f, 0f, w.toFloat(), h.toFloat())
                    for ((text, x, y) in canvas.texts) {
                        // Helvetica encodes WinAnsi only; other scripts (Ethiopic) become '?'.
                        val plain = text.map { c -> if (runCatching { font.encode(c.toString()) }.isSuccess) c else '?' }.joinToString("")
                        cs.beginText()
                        cs.setRenderingMode(RenderingMode.NEITHER)
                        cs.setFont(font, 8f)
                        cs.newLineAtOffset(x, h - y)
                        cs.showText(plain)
                        cs.endText()
                    }
                }
            }
            pdf.save(out)
        }
    }

    @Implementation
    protected fun close() {
        closed = true
        open = null
    }
}
