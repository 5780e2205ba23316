package com.example.ui.screens

import android.content.Context
import android.content.Intent

import com.example.ui.viewmodel.MainViewModel

// Exports the database backup as JSON and opens a share chooser for it.
internal suspend fun shareBackupJson(viewModel: MainViewModel, context: Context) {
    // The export finishes before the intent is built, so the shared text reflects the database at
    // that moment.
    val exportString = viewModel.exportBackupJson()
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "Bulk SMS Pro Database Backup")
        putExtra(Intent.EXTRA_TEXT, exportString)
    }
    // The chooser lists every app that accepts text/plain and offers no remembered default.
    context.startActivity(Intent.createChooser(sendIntent, "Export Backup JSON"))
}
