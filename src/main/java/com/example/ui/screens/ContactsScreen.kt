/*
 * Shows the groups and contacts from the view model in one lazy list. It also drives the forms and
 * panels that add, edit, import or delete them. Each overlay is switched by a local remembered
 * flag, or by the contact being edited, and each clears its flag on confirm or dismiss. Imports
 * take one of three paths: pasted text, a picked .csv or .txt file, or the phone's contacts behind
 * READ_CONTACTS. Pasted and picked imports go into a typed group name, or a fixed fallback name
 * when it is blank.
 */
package com.example.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.local.ContactEntity
import com.example.ui.viewmodel.MainViewModel

/**
 * TextFieldsForm returns texts in label order, and both contact forms destructure them as (name,
 * phone, group, notes). Reordering these labels would swap the fields.
 */
private val CONTACT_FIELDS = listOf("Name", "Phone", "Group", "Notes")

@Composable
fun ContactsScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val contacts by viewModel.contacts.collectAsState()
    val groups by viewModel.groups.collectAsState()
    var showAddContact by remember { mutableStateOf(false) }
    // A non-null contact opens the edit form prefilled with it. Null means no edit is in progress.
    var editing by remember { mutableStateOf<ContactEntity?>(null) }
    var showAddGroup by remember { mutableStateOf(false) }
    var showImport by remember { mutableStateOf(false) }
    var confirmDeleteAll by remember { mutableStateOf(false) }
    // This is the group name shared by pasted-text and file imports. It stays here after the panel
    // closes, so the file picker's result can still read it.
    var importGroup by remember { mutableStateOf("") }
    var pastedText by remember { mutableStateOf("") }

    // If the permission is already granted, the import runs at once. Otherwise it runs only after
    // the user grants it, and a denial does nothing.
    val importFromPhone = rememberWithPermission(Manifest.permission.READ_CONTACTS) {
        viewModel.importDeviceContacts(context)
    }
    // A null uri means the picker was cancelled, and then nothing is imported. Here a blank group
    // name becomes "File Import".
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.importFromFileUri(context, it, importGroup.trim().ifEmpty { "File Import" }) }
    }

    // The first item holds the action buttons, so they scroll with the lists.
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { showAddContact = true }) { Text("Add contact") }
                OutlinedButton(onClick = { showImport = true }) { Text("Import") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { showAddGroup = true }) { Text("Add group") }
                TextButton(onClick = { confirmDeleteAll = true }) { Text("Delete all contacts") }
            }
        }
        item { SectionTitle("Groups (${groups.size})") }
        // The "group-" and "contact-" prefixes keep keys unique across both lists, even when a
        // group and a contact share a numeric id.
        items(groups, key = { "group-${it.id}" }) { group ->
            ListItem(
                headlineContent = { Text(group.name) },
                supportingContent = { Text(group.description) },
                trailingContent = {
                    IconButton(onClick = { viewModel.deleteGroup(group) }) {
                        // The delete icons act at once, with no confirmation step; only delete-all
                        // asks first.
                        Icon(Icons.Filled.Delete, contentDescription = "Delete group ${group.name}")
                    }
                }
            )
        }
        item { SectionTitle("Contacts (${contacts.size})") }
        // contact.groupName is the group text stored on the contact, shown after the number.
        items(contacts, key = { "contact-${it.id}" }) { contact ->
            ListItem(
                headlineContent = { Text(contact.name) },
                supportingContent = { Text("${contact.phoneNumber} · ${contact.groupName}") },
                trailingContent = {
                    Row {
                        // Sets the contact as the edit target; the edit form below opens from that
                        // state.
                        IconButton(onClick = { editing = contact }) {
                            Icon(Icons.Filled.Edit, contentDescription = "Edit ${contact.name}")
                        }
                        IconButton(onClick = { viewModel.deleteContact(contact) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete ${contact.name}")
                        }
                    }
                }
            )
        }
    }

    // The overlays are drawn after the list, so each form covers it on its scrim.
    if (showAddContact) {
        TextFieldsForm(
            title = "Add contact",
            labels = CONTACT_FIELDS,
            onConfirm = { (name, phone, group, notes) ->
                viewModel.addContact(name, phone, group, notes)
                showAddContact = false
            },
            onDismiss = { showAddContact = false }
        )
    }
    // copy keeps the contact's id, groupId and createdAt, so the update adapter rewrites that same
    // row.
    editing?.let { contact ->
        TextFieldsForm(
            title = "Edit contact",
            labels = CONTACT_FIELDS,
            initial = listOf(contact.name, contact.phoneNumber, contact.groupName, contact.notes),
            onConfirm = { (name, phone, group, notes) ->
                viewModel.updateContact(
                    contact.copy(name = name.trim(), phoneNumber = phone.trim(), groupName = group.trim(), notes = notes.trim())
                )
                editing = null
            },
            onDismiss = { editing = null }
        )
    }
    if (showAddGroup) {
        TextFieldsForm(
            title = "Add group",
            labels = listOf("Group name", "Description"),
            onConfirm = { (name, description) ->
                viewModel.addGroup(name, description)
                showAddGroup = false
            },
            onDismiss = { showAddGroup = false }
        )
    }
    // The count in the prompt is the list size at the moment the dialog is drawn.
    if (confirmDeleteAll) {
        ConfirmDialog(
            text = "Delete all ${contacts.size} contacts?",
            confirmLabel = "Delete all",
            onConfirm = { viewModel.deleteAllContacts(); confirmDeleteAll = false },
            onDismiss = { confirmDeleteAll = false }
        )
    }
    // The actions are empty, so the panel's row holds only Cancel. The import buttons in the body
    // each close the panel themselves.
    if (showImport) {
        FormPanel("Import contacts", onDismiss = { showImport = false }, actions = {}) {
            OutlinedTextField(
                value = importGroup,
                onValueChange = { importGroup = it },
                label = { Text("Into group") },
                modifier = Modifier.fillMaxWidth()
            )
            // The text goes to importRawText unchanged; parsing it into names and numbers happens
            // there.
            OutlinedTextField(
                value = pastedText,
                onValueChange = { pastedText = it },
                label = { Text("Pasted names and numbers") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth()
            )
            // A blank group name here becomes "Manual Paste". The pasted text is cleared after
            // import, but the group name is kept for the next import.
            Button(onClick = {
                viewModel.importRawText(pastedText, importGroup.trim().ifEmpty { "Manual Paste" })
                pastedText = ""
                showImport = false
            }) { Text("Import pasted text") }
            // The panel closes before the picker opens. The MIME list is TEXT_FILE_TYPES, which
            // covers csv and plain text.
            OutlinedButton(onClick = { showImport = false; filePicker.launch(TEXT_FILE_TYPES) }) {
                Text("Pick a .csv or .txt file")
            }
            // The panel closes first; the permission request, if any, follows.
            OutlinedButton(onClick = { showImport = false; importFromPhone() }) {
                Text("From phone contacts")
            }
        }
    }
}
