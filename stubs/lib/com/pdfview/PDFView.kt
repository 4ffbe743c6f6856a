// Stand-in for com.pdfview.PDFView, a PDF view library the registry does not serve. It has the
// members the app calls (fromFile(file).load()) and shows every page of the file, one under the
// other, rendered with the platform's android.graphics.pdf.PdfRenderer (Robolectric has none: there
// the view stays empty).
package com.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File

class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var file: File? = null

    init {
        addView(pages)
    }

    fun fromFile(file: File): PDFView {
        this.file = file
        return this
    }

    fun load(): PDFView {
        pages.removeAllViews()
        val file = file ?: return this
        val width = if (width > 0) width else resources.displayMetrics.widthPixels
        // A file the renderer can't open leaves the view empty, as the library reports a load
        // error instead of throwing (a host without the platform's PDF renderer lands here too).
        try { render(file, width) } catch (e: Exception) { pages.removeAllViews() }
        return this
    }

    private fun render(file: File, width: Int) {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                for (index in 0 until renderer.pageCount) {
                    renderer.openPage(index).use { page ->
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        pages.addView(ImageView(context).apply {
                            adjustViewBounds = true
                            setImageBitmap(bitmap)
                        })
                    }
                }
            }
        }
    }
}
