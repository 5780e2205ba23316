/*
 * Lets the user change sending options, theme, account and backups. Each change goes straight to
 * the view model, and the displayed values come back from its settings flow. Only the restore text
 * and the restore dialog's visibility are held locally. Both are MutableState holders passed as
 * objects to restoreBackupJson, which therefore receives the holders rather than their current
 * values. Export and restore both run in the composition's coroutine scope.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ScreenState
import kotlinx.coroutines.launch

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings by viewModel.settings.collectAsState()
    val sims by viewModel.availableSims.collectAsState()
    // Kept as state objects rather than delegated vars, because the restore call takes the holders
    // themselves.
    val showRestoreDialog = remember { mutableStateOf(false) }
    val restoreJsonText = remember { mutableStateOf("") }
    // While settings are still null, the delay displays as 2 seconds and is adjusted from there.
    val delay = settings?.sendDelaySeconds ?: 2

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        SectionTitle("Sending")
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Delay between messages: $delay s")
            // Minus is disabled at 0, so this screen never requests a negative delay; plus has no
            // upper limit here.
            OutlinedButton(onClick = { viewModel.updateSendDelay(delay - 1) }, enabled = delay > 0) { Text("−") }
            OutlinedButton(onClick = { viewModel.updateSendDelay(delay + 1) }) { Text("+") }
        }
        Text("Default SIM")
        // A chip is selected when the saved default index equals its position; with null settings,
        // no chip is selected.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            sims.forEachIndexed { i, sim ->
                FilterChip(
                    selected = settings?.defaultSimIndex == i,
                    onClick = { viewModel.updateDefaultSim(i) },
                    label = { Text(sim.displayName) }
                )
            }
        }

        SectionTitle("Theme")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Theme modes are passed as these plain strings, and a null setting displays as
            // SYSTEM.
            listOf("SYSTEM", "LIGHT", "DARK").forEach { mode ->
                FilterChip(
                    selected = (settings?.themeMode ?: "SYSTEM") == mode,
                    onClick = { viewModel.updateTheme(mode) },
                    label = { Text(mode) }
                )
            }
        }

        SectionTitle("Account")
        // While settings are null, the name shows as empty and the account reads Demo.
        Text("Signed in as ${settings?.currentUsername.orEmpty()} (${if (settings?.isPremium == true) "Premium" else "Demo"})")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This only navigates to the login screen; unlike the Logout button, it does not call
            // logout.
            OutlinedButton(onClick = { viewModel.setScreen(ScreenState.LOGIN) }) { Text("Log in with another account") }
            OutlinedButton(onClick = viewModel::logout) { Text("Logout") }
            // Upgrade shows whenever the account is not premium, including while settings are
            // null.
            if (settings?.isPremium != true) Button(onClick = viewModel::showUpgrade) { Text("Upgrade") }
        }

        SectionTitle("Backup")
        Text("Contacts and groups as JSON.")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { scope.launch { shareBackupJson(viewModel, context) } }) { Text("Export backup") }
            OutlinedButton(onClick = { showRestoreDialog.value = true }) { Text("Restore backup") }
        }
    }

    // The dialog stays open until it is dismissed or until restoreBackupJson changes the
    // visibility holder it was given.
    if (showRestoreDialog.value) {
        FormPanel(
            "Restore backup",
            onDismiss = { showRestoreDialog.value = false },
            actions = {
                Button(onClick = { scope.launch { restoreBackupJson(viewModel, restoreJsonText, showRestoreDialog) } }) {
                    Text("Restore")
                }
            }
        ) {
            OutlinedTextField(
                value = restoreJsonText.value,
                onValueChange = { restoreJsonText.value = it },
                label = { Text("Backup JSON") },
                minLines = 4,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
