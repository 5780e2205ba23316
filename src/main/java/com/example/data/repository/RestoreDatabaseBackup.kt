/*
 * Restores groups and contacts from a JSON backup string on the IO dispatcher. Each entry in
 * "groups" is inserted one at a time. After that, entries in "contacts" are collected and inserted
 * in one batch; either key may be absent. Returns true when parsing and inserts finish and false
 * on any exception.
 */
package com.example.data.repository

import com.example.data.local.ContactEntity
import com.example.data.local.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun BulkSmsRepository.restoreDatabaseBackup(jsonString: String): Boolean = withContext(Dispatchers.IO) {
    try {
        val root = JSONObject(jsonString)

        // 1. Restore Groups from JSON
        if (root.has("groups")) {
            val groupsArray = root.getJSONArray("groups")
            for (i in 0 until groupsArray.length()) {
                val gObj = groupsArray.getJSONObject(i)
                val group = GroupEntity(
                    name = gObj.optString("name", "Group"),
                    description = gObj.optString("description", ""),
                    colorHex = gObj.optString("colorHex", "#2563EB")
                )
                dao.insertGroup(group)
            }
        }

        // 2. Restore Contacts from JSON
        if (root.has("contacts")) {
            val contactsArray = root.getJSONArray("contacts")
            val contactsToInsert = mutableListOf<ContactEntity>()
            for (i in 0 until contactsArray.length()) {
                // getJSONObject throws on a non-object element, ending the restore with false
                // before this batch is inserted.
                val cObj = contactsArray.getJSONObject(i)
                contactsToInsert.add(
                    ContactEntity(
                        name = cObj.optString("name", "Contact"),
                        phoneNumber = cObj.optString("phoneNumber", ""),
                        groupName = cObj.optString("groupName", "Restored"),
                        notes = cObj.optString("notes", "")
                    )
                )
            }
            if (contactsToInsert.isNotEmpty()) {
                dao.insertContacts(contactsToInsert)
            }
        }

        true
    } catch (e: Exception) {
        false
    }
}
