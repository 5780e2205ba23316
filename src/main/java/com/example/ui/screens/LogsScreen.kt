/*
 * Shows the message log as a lazy list that can be narrowed to sent or failed entries. Each row
 * can be deleted, and a confirm dialog guards clearing all logs. The filter is local state, and
 * the list shown is derived from the view model's log flow on each recomposition. Both exports
 * receive that same filtered list. Exports run as suspend calls in the composition's coroutine
 * scope: a returned intent is wrapped in a share chooser, and a null result shows a short toast.
 */
package com.example.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.ui.theme.StatusError
import com.example.ui.theme.StatusSuccess
import com.example.ui.viewmodel.MainViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Chip labels double as status values: every entry except ALL is compared directly with a log's
 * status string.
 */
private val LOG_FILTERS = listOf("ALL", "SENT", "FAILED")

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LogsScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val logs by viewModel.logs.collectAsState()
    var filter by remember { mutableStateOf("ALL") }
    var confirmClear by remember { mutableStateOf(false) }
    // With filter "FAILED" and logs with statuses SENT, FAILED, FAILED, shown holds the two failed
    // entries; ALL skips filtering entirely.
    val shown = if (filter == "ALL") logs else logs.filter { it.status == filter }
    // Remembered so the formatter is built once rather than on every recomposition; dates follow
    // the device locale.
    val timeFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }

    // Local helper shared by both export buttons; the label names the format in the failure toast
    // and in the chooser title.
    fun share(label: String, export: suspend () -> Intent?) {
        // Launched in the screen's scope, so the export is cancelled if the screen leaves
        // composition before it finishes.
        scope.launch {
            val intent = export()
            // A null intent is the only failure signal the export lambdas give here.
            if (intent == null) {
                Toast.makeText(context, "$label export failed", Toast.LENGTH_SHORT).show()
            } else {
                context.startActivity(Intent.createChooser(intent, "Share $label report"))
            }
        }
    }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // The filter chips, export buttons and count title form a single list item, so they scroll
        // away together with the logs.
        item {
            FlowRow(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LOG_FILTERS.forEach { f ->
                    FilterChip(selected = filter == f, onClick = { filter = f }, label = { Text(f) })
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { share("CSV") { viewModel.getExportCsvIntent(context, shown) } }) {
                    Text("Export CSV")
                }
                // The PDF export also receives the active filter as a subtitle, for example
                // "Filter: SENT".
                OutlinedButton(onClick = {
                    share("PDF") { viewModel.getExportPdfIntent(context, shown, filterSubtitle = "Filter: $filter") }
                }) { Text("Export PDF") }
                TextButton(onClick = { confirmClear = true }) { Text("Clear all") }
            }
            SectionTitle("Logs (${shown.size})")
        }
        // Rows are keyed by log id so they keep their identity when entries are deleted or the
        // filter changes. Any status other than SENT is coloured as an error.
        items(shown, key = { it.id }) { log ->
            ListItem(
                overlineContent = {
                    Text(log.status, color = if (log.status == "SENT") StatusSuccess else StatusError)
                },
                headlineContent = { Text("${log.recipientName} · ${log.recipientPhone}") },
                supportingContent = {
                    val error = log.errorMessage?.let { " · $it" }.orEmpty()
                    Text("${log.simSlot} · ${timeFormat.format(Date(log.sentTimestamp))}$error")
                },
                trailingContent = {
                    IconButton(onClick = { viewModel.deleteLog(log.id) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete log ${log.id}")
                    }
                }
            )
        }
    }

    // The count in the prompt uses the unfiltered logs, so it can differ from the title's count
    // while a filter is active. Both buttons close the dialog, and confirm first calls
    // clearAllLogs.
    if (confirmClear) {
        ConfirmDialog(
            text = "Delete all ${logs.size} logs?",
            confirmLabel = "Clear all",
            onConfirm = { viewModel.clearAllLogs(); confirmClear = false },
            onDismiss = { confirmClear = false }
        )
    }
}
