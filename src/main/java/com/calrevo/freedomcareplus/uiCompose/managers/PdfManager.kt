/*
 * Renders one page of a PDF file into a bitmap, and offers helpers that crop a bitmap to its
 * top-left region or scale it by a ratio. convertPdfToBitmap runs on the IO dispatcher and checks
 * the file by the MIME type of its extension. It then opens a read-only descriptor, a renderer and
 * a page in that order, and closes each one it opened whether rendering succeeds or fails. The
 * crop and scale helpers do not depend on rendering or on each other, and the shared instance
 * comes from getInstance.
 */
package com.calrevo.freedomcareplus.uiCompose.managers

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles PDF-related functionalities
 */
class PdfManager private constructor() {

    /**
     * Returns null for a non-PDF extension, an out-of-range page index or any exception while
     * opening or rendering, and only logs the cause.
     */
    suspend fun convertPdfToBitmap(pdfFile: File, pageIndex: Int = 0): Bitmap? {
        return withContext(Dispatchers.IO) {
            val mimeType = getMimeType(pdfFile)
            if (mimeType != "application/pdf") {
                Log.w("PdfManager", "Invalid PDF file format: ${pdfFile.name}")
                return@withContext null
            }

            var fileDescriptor: ParcelFileDescriptor? = null
            var pdfRenderer: PdfRenderer? = null
            var page: PdfRenderer.Page? = null
            try {
                fileDescriptor =
                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
                pdfRenderer = PdfRenderer(fileDescriptor)

                // Valid indices run from 0 to pageCount - 1, so a 3-page file accepts 0, 1 and 2
                // and rejects -1 or 3.
                if (pageIndex < 0 || pageIndex >= pdfRenderer.pageCount) {
                    pdfRenderer.close()
                    // Setting the closed renderer to null keeps the finally block from closing it
                    // a second time.
                    pdfRenderer = null
                    Log.w("PdfManager", "Invalid page index: $pageIndex")
                    return@withContext null
                }

                page = pdfRenderer.openPage(pageIndex)
                // The bitmap takes the page's own width and height, and ARGB_8888 stores 4 bytes
                // per pixel.
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                page.close()
                // Page and renderer are set to null after closing for the same reason, so on
                // success the finally block only closes the descriptor.
                page = null
                pdfRenderer.close()
                pdfRenderer = null
                return@withContext bitmap

            } catch (e: FileNotFoundException) {
                Log.e("PdfManager", "File not found or inaccessible: ${pdfFile.name}")
            } catch (e: IOException) {
                Log.e("PdfManager", "Error reading PDF file: ${pdfFile.name}")
            } catch (e: Exception) {
                Log.e("PdfManager", "An unexpected error occurred: ${pdfFile.name}")
            } finally {
                page?.close()
                pdfRenderer?.close()
                fileDescriptor?.close()
            }
            return@withContext null
        }
    }

    /**
     * The type comes only from the path's extension, not from the file's contents: scan.pdf maps
     * to application/pdf, while a path with no known extension gives null and the caller rejects
     * it.
     */
    private fun getMimeType(file: File): String? {
        val url = file.path
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /**
     * Keeps the top-left croppedWidth x croppedHeight region, and a zero on one side keeps that
     * side whole: 1000x800 with croppedHeight 600 and croppedWidth 0 gives 1000x600. If both are
     * 0, or either value is not smaller than the bitmap's side, the same bitmap is returned
     * uncropped.
     */
    fun cropBitmap(bitmap: Bitmap, croppedHeight: Int = 0, croppedWidth: Int = 0): Bitmap {
        if ((croppedHeight == 0 && croppedWidth == 0) ||
            bitmap.width <= croppedWidth || bitmap.height <= croppedHeight
        ) {
            return bitmap
        }

        val width = if (croppedWidth > 0) croppedWidth else bitmap.width  // use croppedWidth
        val height =
            if (croppedHeight > 0) croppedHeight else bitmap.height  // use croppedHeight
        val croppedBitmap = Bitmap.createBitmap(width, height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val pixels = IntArray(width * height)

        // getPixels method to fill the pixels from your bitmap
        bitmap.asImageBitmap().asAndroidBitmap()
            .getPixels(
                pixels,
                0,
                width,
                0,
                0,
                width,
                height
            )    // get only the cropped pixels
        croppedBitmap.setPixels(pixels, 0, width, 0, 0, width, height)  // the cropped pixels are copied to the croppedBitmap
        return croppedBitmap
    }

    fun scaleBitmap(
        bitmap: Bitmap,
        scaleRatio: Float
    ): Bitmap {
        // Sides are truncated, so 0.5 on 1001x800 gives 500x400; a ratio that truncates a side to
        // 0 makes createScaledBitmap throw, and filter true smooths the result.
        val scaledWidth = (bitmap.width * scaleRatio).toInt()
        val scaledHeight = (bitmap.height * scaleRatio).toInt()
        return Bitmap.createScaledBitmap(
            bitmap.asImageBitmap().asAndroidBitmap(), scaledWidth,
            scaledHeight, true
        )
    }

    companion object {
        private var instance: PdfManager? = null

        /**
         * Creates the instance lazily, and the second null check inside the lock stops two threads
         * that both saw null from each creating one.
         */
        fun getInstance(): PdfManager {
            return instance ?: synchronized(this) {
                instance ?: PdfManager().also { instance = it }
            }
        }
    }


}
