/*
 * Reads every phone row from the device contacts provider on the IO dispatcher, sorted by display
 * name. It strips each number down to digits and plus signs and drops empty or repeated numbers.
 * The rest go to the repository's dao in one batch under a fixed group and note. Returns how many
 * contacts were inserted, which is zero when the query gives no cursor or no usable rows.
 */
package com.example.data.repository

import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import com.example.data.local.ContactEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BulkSmsRepository.importFromDeviceContacts(context: Context): Int = withContext(Dispatchers.IO) {
    val importedContacts = mutableListOf<ContactEntity>()
    val contentResolver: ContentResolver = context.contentResolver

    val cursor = contentResolver.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        ),
        null,
        null,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
    )

    cursor?.use {
        // getColumnIndex returns -1 for a missing column, so the checks below fall back to
        // defaults instead of reading it.
        val nameIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        val phoneIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

        // Tracks numbers only within this run, so a number listed twice keeps the first name in
        // sort order.
        val seenNumbers = mutableSetOf<String>()

        while (it.moveToNext()) {
            val name = if (nameIndex >= 0) it.getString(nameIndex) ?: "Contact" else "Contact"
            val rawPhone = if (phoneIndex >= 0) it.getString(phoneIndex) ?: "" else ""

            // Format: remove spaces, dashes, brackets, leaving just digits and plus signs
            val formattedPhone = rawPhone
                .replace("[^0-9+]".toRegex(), "")
                .trim()

            // For example, "+1 (555) 123-45" becomes "+155512345", while a value with no digits or
            // plus becomes empty and is skipped.
            if (formattedPhone.isNotEmpty() && !seenNumbers.contains(formattedPhone)) {
                seenNumbers.add(formattedPhone)
                importedContacts.add(
                    ContactEntity(
                        name = name.trim(),
                        phoneNumber = formattedPhone,
                        groupName = "Phone Contacts",
                        notes = "Imported from device"
                    )
                )
            }
        }
    }

    // Skips the dao call entirely when nothing qualified.
    if (importedContacts.isNotEmpty()) {
        dao.insertContacts(importedContacts)
    }
    importedContacts.size
}
