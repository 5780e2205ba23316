package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.ui.viewmodel.MainViewModel

// Restores from the entered JSON, then closes the dialog and clears the input.
internal suspend fun restoreBackupJson(
    viewModel: MainViewModel,
    restoreJsonText: MutableState<String>,
    showRestoreDialog: MutableState<Boolean>
) {
    viewModel.restoreBackupJson(restoreJsonText.value)
    // This runs only after the restore returns; if it throws, the dialog stays open with the text
    // still entered.
    showRestoreDialog.value = false
    restoreJsonText.value = ""
}
