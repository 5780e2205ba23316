/*
 * Reads the whole document at a URI as UTF-8 text and passes it to importFromRawText, returning
 * its count. A null stream is treated as empty text. Any exception while opening, reading or
 * importing yields 0.
 */
package com.example.data.repository

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BulkSmsRepository.importFromUri(context: Context, uri: Uri, defaultGroupName: String = "GENERAL"): Int = withContext(Dispatchers.IO) {
    try {
        val contentResolver = context.contentResolver
        val inputStream = contentResolver.openInputStream(uri)
        // use closes the reader and its stream even when readText throws.
        val text = inputStream?.let { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.readText()
            }
        } ?: ""
        importFromRawText(text, defaultGroupName)
    } catch (e: Exception) {
        0
    }
}
