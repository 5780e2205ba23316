/*
 * Lists SMS templates with add and delete, and marks premium templates as locked for non-premium
 * accounts. The isLockedFor extension holds the lock rule, which the send screen's template picker
 * also uses. A locked row hides its content, shows a lock icon and opens the upgrade prompt when
 * tapped. New templates are entered in a three-field form whose values go to the view model in
 * label order.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.SmsTemplateEntity
import com.example.ui.viewmodel.MainViewModel

/** A premium template is locked while the account is a demo one. */
internal fun SmsTemplateEntity.isLockedFor(premiumAccount: Boolean) = isPremiumTemplate && !premiumAccount

@Composable
fun TemplatesScreen(viewModel: MainViewModel) {
    val templates by viewModel.templates.collectAsState()
    val settings by viewModel.settings.collectAsState()
    // Null settings count as non-premium, so premium templates show as locked until settings load.
    val premiumAccount = settings?.isPremium == true
    var showAdd by remember { mutableStateOf(false) }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Button(onClick = { showAdd = true }, modifier = Modifier.padding(top = 12.dp)) { Text("Add template") }
            SectionTitle("Templates (${templates.size})")
        }
        items(templates, key = { it.id }) { template ->
            val locked = template.isLockedFor(premiumAccount)
            // Only locked rows are clickable, and a tap opens the upgrade prompt. The PRO tag
            // appears on every premium template, locked or not, and Delete stays available even on
            // locked rows.
            ListItem(
                modifier = if (locked) Modifier.clickable(onClick = viewModel::showUpgrade) else Modifier,
                overlineContent = { Text(if (template.isPremiumTemplate) "${template.category} · PRO" else template.category) },
                headlineContent = { Text(template.title) },
                supportingContent = { Text(if (locked) "Premium template: upgrade to use it" else template.content) },
                leadingContent = if (locked) ({ Icon(Icons.Filled.Lock, contentDescription = "Locked") }) else null,
                trailingContent = {
                    IconButton(onClick = { viewModel.deleteTemplate(template) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete ${template.title}")
                    }
                }
            )
        }
    }

    // Form values destructure in label order as title, content and category; the dialog closes
    // right after addTemplate is called.
    if (showAdd) {
        TextFieldsForm(
            title = "Add template",
            labels = listOf("Title", "Message ({name} and {phone} are filled in)", "Category"),
            onConfirm = { (title, content, category) ->
                viewModel.addTemplate(title, content, category)
                showAdd = false
            },
            onDismiss = { showAdd = false }
        )
    }
}
