/*
 * Draws the dashboard from the view model's settings, contacts, groups, templates and logs.
 * Settings may be null, so every value read from them has a fallback. A demo account sees its sent
 * count against the demo limit, with a progress bar and an upgrade button. A premium account sees
 * only its plan line. Below that, stat cards count the lists and count logs by status.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.data.repository.AuthRepository
import com.example.ui.theme.StatusError
import com.example.ui.theme.StatusSuccess
import com.example.ui.viewmodel.MainViewModel

@Composable
fun HomeScreen(viewModel: MainViewModel) {
    val settings by viewModel.settings.collectAsState()
    val contacts by viewModel.contacts.collectAsState()
    val groups by viewModel.groups.collectAsState()
    val templates by viewModel.templates.collectAsState()
    val logs by viewModel.logs.collectAsState()
    // A null settings object counts as non-premium with zero sent, so the demo panel shows until
    // settings load.
    val premium = settings?.isPremium == true
    val sentCount = settings?.smsSentCount ?: 0

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Dashboard", style = MaterialTheme.typography.headlineSmall)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Falls back to the demo username when no settings are loaded.
                Text("Account: ${settings?.currentUsername ?: AuthRepository.DEMO_USERNAME}")
                if (premium) {
                    Text("Plan: Premium (unlimited SMS)")
                } else {
                    val limit = AuthRepository.DEMO_SMS_LIMIT
                    Text("Plan: Demo")
                    Text("SMS sent: $sentCount of $limit")
                    // The ratio is clamped to 0..1, so a sent count above the limit shows a full
                    // bar rather than overflowing.
                    LinearProgressIndicator(
                        progress = { (sentCount.toFloat() / limit).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The button only calls showUpgrade on the view model; the dialog itself is
                    // drawn by AppRoot.
                    Button(onClick = viewModel::showUpgrade) { Text("Upgrade") }
                }
            }
        }
        // Each card takes weight 1, so the cards in a row share its width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatCard("Contacts", contacts.size, Modifier.weight(1f))
            StatCard("Groups", groups.size, Modifier.weight(1f))
            StatCard("Templates", templates.size, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the exact strings "SENT" and "FAILED" are counted. A log with any other status
            // falls in neither card.
            StatCard("Sent", logs.count { it.status == "SENT" }, Modifier.weight(1f), StatusSuccess)
            StatCard("Failed", logs.count { it.status == "FAILED" }, Modifier.weight(1f), StatusError)
        }
    }
}

@Composable
private fun StatCard(label: String, value: Int, modifier: Modifier, color: Color = Color.Unspecified) {
    // mergeDescendants makes accessibility services read the number and its label as one node.
    Card(modifier.semantics(mergeDescendants = true) {}) {
        Column(Modifier.padding(12.dp)) {
            Text("$value", style = MaterialTheme.typography.headlineSmall, color = color)
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}
