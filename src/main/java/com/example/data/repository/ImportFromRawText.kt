/*
 * Parses free text with PhoneNumberHelper, maps each parsed contact to a ContactEntity, and
 * batch-inserts them on the IO dispatcher. Returns the number inserted, or 0 without touching the
 * dao when parsing yields nothing.
 */
package com.example.data.repository

import com.example.data.local.ContactEntity
import com.example.util.PhoneNumberHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BulkSmsRepository.importFromRawText(rawText: String, defaultGroupName: String = "GENERAL"): Int = withContext(Dispatchers.IO) {
    val parsed = PhoneNumberHelper.parseRawText(rawText, defaultGroupName)
    if (parsed.isEmpty()) return@withContext 0

    val entities = parsed.map { contact ->
        ContactEntity(
            name = contact.name,
            phoneNumber = contact.phone,
            groupName = contact.group.ifBlank { defaultGroupName },
            notes = contact.notes
        )
    }
    dao.insertContacts(entities)
    entities.size
}
