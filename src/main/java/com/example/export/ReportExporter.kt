/*
 * Turns a list of SMS log entities into a shareable report file, either CSV text or a paginated A4
 * PDF, saved in the app's cache directory. Each export runs on the IO dispatcher and builds its
 * content first. It then writes the file and wraps it in a FileProvider content URI under the
 * authority packageName plus ".fileprovider". It returns an ACTION_SEND Intent that grants read
 * access to that URI. Both exports name files from the same second-precision timestamp pattern, so
 * a second export of the same type within one second overwrites the first. Any exception yields
 * null, so callers must handle a null Intent.
 */
package com.example.export

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.example.data.local.SmsLogEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no mutable state; every call gets fresh formatters, paints and files.
 */
object ReportExporter {

    // A new formatter on each read, as SimpleDateFormat is not thread-safe and exports run on IO
    // threads.
    private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * The year-first pattern makes report file names sort in time order within the cache
     * directory.
     */
    private val fileTimestampFormat get() = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    /**
     * Converts logs to CSV, creates a FileProvider share Intent
     */
    suspend fun exportLogsToCsv(
        context: Context,
        logs: List<SmsLogEntity>,
        reportTitle: String = "Bulk SMS Campaign Logs"
    ): Intent? = withContext(Dispatchers.IO) {
        try {
            // The timestamp is taken when the export runs, not from the logs.
            val fileName = "bulk_sms_report_${fileTimestampFormat.format(Date())}.csv"
            val file = File(context.cacheDir, fileName)

            val stringBuilder = StringBuilder()
            // Write Header Info
            stringBuilder.append("# $reportTitle\n")
            stringBuilder.append("# Generated on: ${dateFormat.format(Date())}\n")
            // Only exact "SENT" and "FAILED" statuses are counted, so other values appear in the
            // total but in neither count: 10 logs with 7 SENT, 2 FAILED and 1 other give Total 10,
            // Sent 7, Failed 2.
            stringBuilder.append("# Total Records: ${logs.size} | Sent: ${logs.count { it.status == "SENT" }} | Failed: ${logs.count { it.status == "FAILED" }}\n\n")

            // Write CSV heading
            stringBuilder.append("ID,Recipient Name,Phone Number,Message,Status,SIM,Date Time,Error\n")

            // Write Rows, with one formatter for the whole export
            val rowDateFormat = dateFormat
            // An empty list still produces the comment header and the column heading line.
            logs.forEach { log ->
                val safeMsg = log.messageContent.replace("\"", "\"\"").replace("\n", " ")
                // Embedded quotes are doubled and newlines become spaces (here and in the name), so
                // each record stays on one line as an RFC 4180 quoted field. A null error becomes an
                // empty field.
                val safeErr = (log.errorMessage ?: "").replace("\"", "\"\"").replace("\n", " ")
                val dateStr = rowDateFormat.format(Date(log.sentTimestamp))

                // The numeric ID is the only unquoted column.
                stringBuilder.append("${log.id},")
                stringBuilder.append("\"${log.recipientName.replace("\"", "\"\"").replace("\n", " ")}\",")
                stringBuilder.append("\"${log.recipientPhone}\",")
                stringBuilder.append("\"$safeMsg\",")
                stringBuilder.append("\"${log.status}\",")
                stringBuilder.append("\"${log.simSlot}\",")
                stringBuilder.append("\"$dateStr\",")
                stringBuilder.append("\"$safeErr\"\n")
            }

            // Kotlin's writeText encodes as UTF-8 and replaces any existing file of the same name.
            file.writeText(stringBuilder.toString())

            // getUriForFile throws if the cache directory is not covered by the provider's
            // configured paths; the catch below turns that into null.
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_SUBJECT, "$reportTitle (CSV)")
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this flag the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } catch (e: Exception) {
            // Any failure returns null. A file that was already written stays in the cache.
            null
        }
    }

    /**
     * Renders logs into a paginated PDF document, creates a FileProvider share Intent
     */
    suspend fun exportLogsToPdf(
        context: Context,
        logs: List<SmsLogEntity>,
        reportTitle: String = "BULK SMS DISPATCH REPORT",
        filterSubtitle: String = ""
    ): Intent? = withContext(Dispatchers.IO) {
        try {
            val pdfDocument = PdfDocument()
            val pageWidth = 595 // A4 Width in points
            val pageHeight = 842 // A4 Height in points
            
            // Rows start below a header ending at y 97 and step 19 points, so the 34th row sits at
            // 743, clear of the footer at 822.
            val itemsPerPage = 34
            // Ceiling division: 34 logs give 33 / 34 + 1 = 1 page, 35 give 2. An empty list still
            // gets one page with headers and no rows.
            val totalPages = if (logs.isEmpty()) 1 else (logs.size - 1) / itemsPerPage + 1

            // Paint Instances
            val titlePaint = Paint().apply {
                color = Color.parseColor("#1E3A8A")
                textSize = 18f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }

            val subtitlePaint = Paint().apply {
                color = Color.DKGRAY
                textSize = 10f
                typeface = Typeface.DEFAULT
                isAntiAlias = true
            }

            val headerPaintBg = Paint().apply {
                color = Color.parseColor("#E0E7FF")
            }

            val headerPaintText = Paint().apply {
                color = Color.parseColor("#1E40AF")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }

            val itemPaint = Paint().apply {
                color = Color.BLACK
                textSize = 8.5f
                typeface = Typeface.DEFAULT
                isAntiAlias = true
            }

            val itemPaintSuccess = Paint().apply {
                color = Color.parseColor("#047857")
                textSize = 8.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }

            val itemPaintFailed = Paint().apply {
                color = Color.parseColor("#DC2626")
                textSize = 8.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }

            val dividerPaint = Paint().apply {
                color = Color.parseColor("#E5E7EB")
                strokeWidth = 1f
            }

            val footerPaint = Paint().apply {
                color = Color.GRAY
                textSize = 8f
                typeface = Typeface.DEFAULT
                isAntiAlias = true
            }

            val generateDate = dateFormat.format(Date())
            val totalSentCount = logs.count { it.status == "SENT" }
            val totalFailedCount = logs.count { it.status == "FAILED" }
            // Integer division truncates, so 2 sent of 3 shows 66%. The empty check avoids
            // dividing by zero.
            val successRate = if (logs.isEmpty()) 0 else (totalSentCount * 100 / logs.size)

            // Every page repeats the title, the summary line and the column header, so the summary
            // always reflects the whole list.
            for (pageNum in 1..totalPages) {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNum).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas = page.canvas

                var yPos = 40f

                // PDF Header section
                canvas.drawText(reportTitle, 30f, yPos, titlePaint)
                yPos += 18f
                // A blank filter subtitle drops both the text and its separator.
                val subtitlePrefix = if (filterSubtitle.isNotBlank()) "$filterSubtitle  |  " else ""
                canvas.drawText(
                    "${subtitlePrefix}Generated: $generateDate  |  Total: ${logs.size}  |  Sent: $totalSentCount ($successRate%)  |  Failed: $totalFailedCount",
                    30f,
                    yPos,
                    subtitlePaint
                )

                yPos += 17f

                // Draw header bar
                canvas.drawRect(25f, yPos, (pageWidth - 25).toFloat(), yPos + 22f, headerPaintBg)
                canvas.drawText("Recipient", 32f, yPos + 15f, headerPaintText)
                canvas.drawText("Phone Number", 150f, yPos + 15f, headerPaintText)
                canvas.drawText("Status", 270f, yPos + 15f, headerPaintText)
                canvas.drawText("Date & Time", 340f, yPos + 15f, headerPaintText)
                canvas.drawText("SIM Slot", 470f, yPos + 15f, headerPaintText)

                yPos += 22f

                // Draw list rows for this page
                val startIdx = (pageNum - 1) * itemsPerPage
                val endIdx = minOf(startIdx + itemsPerPage, logs.size)

                for (i in startIdx until endIdx) {
                    val log = logs[i]
                    // The offset is added before drawing, so the first row's baseline lies 19
                    // points below the header bar.
                    yPos += 19f // row height

                    // Draw recipient name (limit string length to prevent collision)
                    val safeName = if (log.recipientName.length > 18) log.recipientName.take(16) + ".." else log.recipientName
                    canvas.drawText(safeName, 32f, yPos, itemPaint)

                    // Draw phone
                    canvas.drawText(log.recipientPhone, 150f, yPos, itemPaint)

                    // Draw status
                    if (log.status == "SENT") {
                        canvas.drawText("SENT", 270f, yPos, itemPaintSuccess)
                    } else {
                        canvas.drawText("FAILED", 270f, yPos, itemPaintFailed)
                    }

                    // Draw Timestamp
                    val shortDateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                    // Shows only month, day and time in the device's default time zone; the year
                    // is omitted.
                    val timeStr = shortDateFormat.format(Date(log.sentTimestamp))
                    canvas.drawText(timeStr, 340f, yPos, itemPaint)

                    // Draw SIM
                    canvas.drawText(log.simSlot, 470f, yPos, itemPaint)

                    // Draw row divider
                    canvas.drawLine(25f, yPos + 4f, (pageWidth - 25).toFloat(), yPos + 4f, dividerPaint)
                }

                // Footer
                canvas.drawText("Bulk SMS Pro Offline Marketing Suite \u2022 Confidential", 30f, (pageHeight - 20).toFloat(), footerPaint)
                // Drawn 90 points from the right edge, on the same baseline as the footer text.
                canvas.drawText("Page $pageNum of $totalPages", (pageWidth - 90).toFloat(), (pageHeight - 20).toFloat(), footerPaint)

                // PdfDocument allows one open page at a time, so each page must be finished before
                // the next startPage.
                pdfDocument.finishPage(page)
            }

            val fileName = "bulk_sms_report_${fileTimestampFormat.format(Date())}.pdf"
            val file = File(context.cacheDir, fileName)
            val outputStream = FileOutputStream(file)
            // Called only after the loop has finished every page.
            pdfDocument.writeTo(outputStream)
            outputStream.close()
            // Releases the document's native resources once its bytes are on disk.
            pdfDocument.close()

            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_SUBJECT, "$reportTitle (PDF)")
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } catch (e: Exception) {
            // Drawing, writing or URI errors all return null.
            null
        }
    }
}
