/*
 * Wraps a BulkSmsDao so that Flow reads pass through untouched, while every suspend read and write
 * is moved onto Dispatchers.IO. Beyond these pass-through calls, it imports contacts from the
 * device address book, from pasted text and from a content Uri. Each import normalises numbers
 * with formatPhoneNumber, drops numbers already stored, and inserts the batch in a single
 * insertContacts call. importFromUri chooses between CSV and raw parsing by the file's display
 * name, but both routes end in importFromRawText. Backup writes contacts and groups as indented
 * JSON, and restore reads that same shape back inside dao.runInTransaction.
 */
package com.example.data.repository

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.provider.OpenableColumns
import com.example.data.local.AppSettingsEntity
import com.example.data.local.BulkSmsDao
import com.example.data.local.CampaignEntity
import com.example.data.local.ContactEntity
import com.example.data.local.GroupEntity
import com.example.data.local.ScheduledSmsEntity
import com.example.data.local.SmsLogEntity
import com.example.data.local.SmsTemplateEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

/**
 * The dao is internal, so code in the same module can call it directly and skip the dispatcher
 * switching done in this class.
 */
class BulkSmsRepository(internal val dao: BulkSmsDao) {

    // Contacts
    fun getAllContacts(): Flow<List<ContactEntity>> = dao.getAllContacts()
    fun getContactsByGroup(groupId: Long): Flow<List<ContactEntity>> = dao.getContactsByGroup(groupId)
    fun searchContacts(query: String): Flow<List<ContactEntity>> = dao.searchContacts(query)
    /**
     * List variants return one snapshot fetched on Dispatchers.IO. The Flow getters instead hand
     * back the DAO's Flow without switching dispatcher.
     */
    suspend fun getAllContactsList(): List<ContactEntity> = withContext(Dispatchers.IO) { dao.getAllContactsList() }
    suspend fun getContactsByGroupList(groupId: Long): List<ContactEntity> = withContext(Dispatchers.IO) { dao.getContactsByGroupList(groupId) }

    suspend fun addContact(contact: ContactEntity): Long = withContext(Dispatchers.IO) { dao.insertContact(contact) }
    suspend fun addContacts(contacts: List<ContactEntity>): Unit = withContext(Dispatchers.IO) { dao.insertContacts(contacts) }
    suspend fun updateContact(contact: ContactEntity): Unit = withContext(Dispatchers.IO) { dao.updateContact(contact) }
    suspend fun deleteContact(contact: ContactEntity): Unit = withContext(Dispatchers.IO) { dao.deleteContact(contact) }
    suspend fun deleteAllContacts(): Unit = withContext(Dispatchers.IO) { dao.deleteAllContacts() }
    fun getContactsCount(): Flow<Int> = dao.getContactsCount()

    /**
     * Querying ContactsContract needs the READ_CONTACTS permission; without it the query throws
     * and the exception propagates out of this suspend call.
     */
    suspend fun importFromDeviceContacts(context: Context): Int = withContext(Dispatchers.IO) {
        val contactsToImport = mutableListOf<ContactEntity>()
        // The set is built once and never updated while rows are collected, so a number listed
        // twice in the address book ends up twice in the batch.
        val existingNumbers = dao.getAllContactsList().map { it.phoneNumber }.toSet()
        
        val columns = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        
        // A null cursor skips the whole loop, so the method returns 0 and inserts nothing.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            columns,
            null,
            null,
            null
        )?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for a missing column; a missing or null number becomes
                // "", which formatPhoneNumber keeps empty, and the row is then skipped.
                val name = if (nameIndex != -1) cursor.getString(nameIndex) ?: "Unknown" else "Unknown"
                val rawPhone = if (numberIndex != -1) cursor.getString(numberIndex) ?: "" else ""
                val formattedPhone = formatPhoneNumber(rawPhone)
                
                // The duplicate check compares formatted strings, so "98765 43210" from the
                // address book is tested as "+919876543210" against the stored numbers.
                if (formattedPhone.isNotEmpty() && !existingNumbers.contains(formattedPhone)) {
                    contactsToImport.add(
                        ContactEntity(
                            name = name,
                            phoneNumber = formattedPhone,
                            groupId = null,
                            groupName = "Imported"
                        )
                    )
                }
            }
        }
        
        if (contactsToImport.isNotEmpty()) {
            dao.insertContacts(contactsToImport)
        }
        // The result counts the rows handed to insertContacts; how the DAO handles conflicts is
        // not reflected in it.
        return@withContext contactsToImport.size
    }

    /**
     * No CSV columns are parsed; CSV input goes through the same line-by-line phone search as free
     * text.
     */
    suspend fun importFromCsv(csvText: String, defaultGroupName: String = "Imported"): Int = withContext(Dispatchers.IO) {
        importFromRawText(csvText, defaultGroupName)
    }

    suspend fun importFromRawText(rawText: String, defaultGroupName: String = "Imported"): Int = withContext(Dispatchers.IO) {
        // Blank lines are dropped. Every remaining line produces at most one contact.
        val lines = rawText.lines().filter { it.isNotBlank() }
        val parsedContacts = mutableListOf<ContactEntity>()
        val existingNumbers = dao.getAllContactsList().map { it.phoneNumber }.toSet()

        lines.forEach { line ->
            // Match phone patterns like +9199999999 or 9999999999
            val regex = Regex("""(\+?\d[\d\s-]{9,15}\d)""")
            // Only the first match on a line is used. In "Office, +91 98765-43210" the match is
            // "+91 98765-43210", which formats to "+919876543210".
            val match = regex.find(line)
            if (match != null) {
                val rawPhone = match.value
                val phone = formatPhoneNumber(rawPhone)
                // Removing the matched text from "Office, +91 98765-43210" leaves "Office, ",
                // which becomes "Office". The replacements apply anywhere in the line, so "Mobile
                // Shop" ends up as "Shop" and hyphenated names lose their hyphens.
                val name = line.replace(rawPhone, "")
                    .replace(",", "")
                    .replace(":", "")
                    .replace(";", "")
                    .replace("-", "")
                    .replace("Name", "", ignoreCase = true)
                    .replace("Phone", "", ignoreCase = true)
                    .replace("Mobile", "", ignoreCase = true)
                    .trim()
                
                // A regex match always contains digits, so the formatted phone is non-empty here,
                // and only the stored-number check can reject it.
                if (phone.isNotEmpty() && !existingNumbers.contains(phone)) {
                    parsedContacts.add(
                        ContactEntity(
                            name = name.ifBlank { "Unknown" },
                            phoneNumber = phone,
                            groupName = defaultGroupName
                        )
                    )
                }
            } else {
                // Treat it as a pure number line
                val rawPhone = line.trim()
                // Any line containing at least one digit is taken whole. "9876543210" becomes
                // "+919876543210", while "Room 12" gives "12", which is kept unprefixed because it
                // is shorter than ten digits.
                if (rawPhone.any { it.isDigit() }) {
                    val formatted = formatPhoneNumber(rawPhone)
                    if (formatted.isNotEmpty() && !existingNumbers.contains(formatted)) {
                        parsedContacts.add(
                            ContactEntity(
                                name = "Unknown",
                                phoneNumber = formatted,
                                groupName = defaultGroupName
                            )
                        )
                    }
                }
            }
        }

        // Numbers are checked only against rows stored before the call, so the same number on two
        // lines is added twice.
        if (parsedContacts.isNotEmpty()) {
            dao.insertContacts(parsedContacts)
        }
        return@withContext parsedContacts.size
    }

    suspend fun importFromUri(context: Context, uri: Uri, defaultGroupName: String = "File Import"): Int = withContext(Dispatchers.IO) {
        // The display name is read from the first row of the Uri's metadata. A null cursor or a
        // missing column gives an empty name, which counts as not CSV.
        val fileName = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex != -1) {
                cursor.moveToFirst()
                cursor.getString(nameIndex)
            } else null
        }.orEmpty()

        val isCsv = fileName.endsWith(".csv", ignoreCase = true)

        // runCatching covers only openInputStream, so a failed or null stream returns 0. An error
        // thrown later by readText still propagates to the caller.
        runCatching { context.contentResolver.openInputStream(uri) }.getOrNull()?.bufferedReader()?.use { reader ->
            val content = reader.readText()
            // Both branches reach importFromRawText, so the extension changes only which wrapper
            // is called. The nested withContext is already on IO.
            if (isCsv) {
                importFromCsv(content, defaultGroupName)
            } else {
                // If it's TXT or unrecognized extension, force raw text processing to support freeform numbers
                importFromRawText(content, defaultGroupName)
            }
        } ?: 0
    }

    // Groups
    fun getAllGroups(): Flow<List<GroupEntity>> = dao.getAllGroups()
    suspend fun getAllGroupsList(): List<GroupEntity> = withContext(Dispatchers.IO) { dao.getAllGroupsList() }
    suspend fun addGroup(group: GroupEntity): Long = withContext(Dispatchers.IO) { dao.insertGroup(group) }
    suspend fun updateGroup(group: GroupEntity): Unit = withContext(Dispatchers.IO) { dao.updateGroup(group) }
    suspend fun deleteGroup(group: GroupEntity): Unit = withContext(Dispatchers.IO) { dao.deleteGroup(group) }
    fun getGroupsCount(): Flow<Int> = dao.getGroupsCount()

    // Templates
    fun getAllTemplates(): Flow<List<SmsTemplateEntity>> = dao.getAllTemplates()
    /**
     * The premium flag is passed straight to the DAO, which decides which templates it returns.
     */
    fun getAvailableTemplates(isPremium: Boolean): Flow<List<SmsTemplateEntity>> = dao.getAvailableTemplates(isPremium)
    suspend fun addTemplate(template: SmsTemplateEntity): Long = withContext(Dispatchers.IO) { dao.insertTemplate(template) }
    suspend fun updateTemplate(template: SmsTemplateEntity): Unit = withContext(Dispatchers.IO) { dao.updateTemplate(template) }
    suspend fun deleteTemplate(template: SmsTemplateEntity): Unit = withContext(Dispatchers.IO) { dao.deleteTemplate(template) }
    fun getTemplatesCount(): Flow<Int> = dao.getTemplatesCount()

    // Logs
    fun getAllLogs(): Flow<List<SmsLogEntity>> = dao.getAllLogs()
    suspend fun getAllLogsList(): List<SmsLogEntity> = withContext(Dispatchers.IO) { dao.getAllLogsList() }
    fun getLogsByStatus(status: String): Flow<List<SmsLogEntity>> = dao.getLogsByStatus(status)
    suspend fun addLog(log: SmsLogEntity): Long = withContext(Dispatchers.IO) { dao.insertLog(log) }
    suspend fun deleteLog(id: Long): Unit = withContext(Dispatchers.IO) { dao.deleteLogById(id) }
    suspend fun clearAllLogs(): Unit = withContext(Dispatchers.IO) { dao.deleteAllLogs() }
    fun getSentLogsCount(): Flow<Int> = dao.getSentLogsCount()
    fun getFailedLogsCount(): Flow<Int> = dao.getFailedLogsCount()
    fun getTotalLogsCount(): Flow<Int> = dao.getTotalLogsCount()

    // Scheduled SMS
    fun getAllScheduledSms(): Flow<List<ScheduledSmsEntity>> = dao.getAllScheduledSms()
    suspend fun addScheduledSms(sms: ScheduledSmsEntity): Long = withContext(Dispatchers.IO) { dao.insertScheduledSms(sms) }
    suspend fun updateScheduledStatus(id: Long, status: String): Unit = withContext(Dispatchers.IO) { dao.updateScheduledStatus(id, status) }
    suspend fun deleteScheduledSms(sms: ScheduledSmsEntity): Unit = withContext(Dispatchers.IO) { dao.deleteScheduledSms(sms) }
    /**
     * The caller supplies currentTime; choosing which rows count as pending is left to the DAO
     * query.
     */
    suspend fun getPendingScheduledSms(currentTime: Long): List<ScheduledSmsEntity> = withContext(Dispatchers.IO) { dao.getPendingScheduledSms(currentTime) }

    // Campaigns
    fun getAllCampaigns(): Flow<List<CampaignEntity>> = dao.getAllCampaigns()
    suspend fun getCampaignById(id: Long): CampaignEntity? = withContext(Dispatchers.IO) { dao.getCampaignById(id) }
    fun getCampaignByIdFlow(id: Long): Flow<CampaignEntity?> = dao.getCampaignByIdFlow(id)
    suspend fun getActiveRunningCampaign(): CampaignEntity? = withContext(Dispatchers.IO) { dao.getActiveRunningCampaign() }
    suspend fun createCampaign(campaign: CampaignEntity): Long = withContext(Dispatchers.IO) { dao.insertCampaign(campaign) }
    suspend fun updateCampaign(campaign: CampaignEntity): Unit = withContext(Dispatchers.IO) { dao.updateCampaign(campaign) }
    suspend fun updateCampaignProgress(id: Long, currentIndex: Int, successCount: Int, failedCount: Int, status: String): Unit = withContext(Dispatchers.IO) {
        // The timestamp is taken here rather than from callers, so every progress write is stamped
        // with wall-clock time at the moment of the call.
        val updatedAt = System.currentTimeMillis()
        dao.updateCampaignProgress(id, currentIndex, successCount, failedCount, status, updatedAt)
    }
    suspend fun updateCampaignStatus(id: Long, status: String): Unit = withContext(Dispatchers.IO) {
        // Status-only changes receive their own updatedAt, just like progress writes.
        val updatedAt = System.currentTimeMillis()
        dao.updateCampaignStatus(id, status, updatedAt)
    }
    suspend fun deleteCampaign(id: Long): Unit = withContext(Dispatchers.IO) { dao.deleteCampaignById(id) }

    // App Settings
    fun getSettingsFlow(): Flow<AppSettingsEntity?> = dao.getSettingsFlow()
    suspend fun getSettings(): AppSettingsEntity? = withContext(Dispatchers.IO) { dao.getSettings() }
    suspend fun updateSettings(settings: AppSettingsEntity): Unit = withContext(Dispatchers.IO) { dao.insertOrUpdateSettings(settings) }
    suspend fun incrementSmsCount(count: Int): Unit = withContext(Dispatchers.IO) { dao.incrementSmsCount(count) }

    // Backup & Restore
    suspend fun exportDatabaseBackup(): String = withContext(Dispatchers.IO) {
        // Only contacts and groups are exported, together with these two header fields. Restore
        // reads neither header field, and templates, logs, schedules, campaigns and settings are
        // not included.
        val rootJson = JSONObject()
        rootJson.put("version", 1)
        rootJson.put("exportedAt", System.currentTimeMillis())

        val contacts = dao.getAllContactsList()
        val contactsArray = JSONArray()
        contacts.forEach { c ->
            val obj = JSONObject()
            // Contacts keep groupName but not groupId, so after a restore their link to a group
            // rests on the name alone.
            obj.put("name", c.name)
            obj.put("phoneNumber", c.phoneNumber)
            obj.put("groupName", c.groupName)
            // org.json's put removes the key when the value is null, and restore then falls back
            // to an empty string for notes.
            obj.put("notes", c.notes)
            contactsArray.put(obj)
        }
        rootJson.put("contacts", contactsArray)

        val groups = dao.getAllGroupsList()
        val groupsArray = JSONArray()
        groups.forEach { g ->
            val obj = JSONObject()
            obj.put("name", g.name)
            obj.put("description", g.description)
            obj.put("colorHex", g.colorHex)
            groupsArray.put(obj)
        }
        rootJson.put("groups", groupsArray)

        // toString(2) pretty-prints the JSON with two-space indentation.
        rootJson.toString(2)
    }

    suspend fun restoreDatabaseBackup(jsonString: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Parsing happens before the transaction starts, so malformed JSON reaches the catch
            // and returns false before any delete runs.
            val rootJson = JSONObject(jsonString)
            
            dao.runInTransaction {
                // Clear current contacts first. A later failure rolls this back with the rest.
                dao.deleteAllContacts()
            
                // Restore groups
                val groupsArray = rootJson.optJSONArray("groups")
                // Groups are not cleared first, so existing groups stay and the restored ones are
                // inserted alongside them.
                if (groupsArray != null) {
                    // getJSONObject and getString throw on a wrong type or a missing name. That
                    // ends the restore in the catch, with no partial group list inserted.
                    val resolvedGroups = mutableListOf<GroupEntity>()
                    for (i in 0 until groupsArray.length()) {
                        val obj = groupsArray.getJSONObject(i)
                        resolvedGroups.add(
                            GroupEntity(
                                name = obj.getString("name"),
                                description = obj.optString("description", ""),
                                colorHex = obj.optString("colorHex", "#2196F3")
                            )
                        )
                    }
                    // Each group goes through a separate insertGroup call. Whether a name that
                    // already exists is duplicated or replaced depends on the DAO.
                    resolvedGroups.forEach { dao.insertGroup(it) }
                }

                // Restore contacts
                val contactsArray = rootJson.optJSONArray("contacts")
                if (contactsArray != null) {
                    val resolvedContacts = mutableListOf<ContactEntity>()
                    // Restored numbers are inserted exactly as they appear in the backup, without
                    // formatPhoneNumber and without any duplicate check, since the contacts table
                    // was cleared just before.
                    for (i in 0 until contactsArray.length()) {
                        val obj = contactsArray.getJSONObject(i)
                        resolvedContacts.add(
                            ContactEntity(
                                name = obj.getString("name"),
                                phoneNumber = obj.getString("phoneNumber"),
                                groupName = obj.optString("groupName", "Default"),
                                notes = obj.optString("notes", "")
                            )
                        )
                    }
                    if (resolvedContacts.isNotEmpty()) {
                        dao.insertContacts(resolvedContacts)
                    }
                }
            }
            // True is returned only after the whole transaction block has finished without
            // throwing.
            true
        } catch (ex: Exception) {
            // All parse and dao errors are caught and reported only as false, with nothing changed.
            ex.printStackTrace()
            false
        }
    }
}

// Keeps digits and '+'; bare 10-digit numbers get the +91 prefix, longer ones a leading '+'
private fun formatPhoneNumber(raw: String): String {
    // Every '+' is kept wherever it appears, along with the digits; for example, "98765 43210"
    // becomes "9876543210" before the length rules below are applied.
    val digits = raw.filter { it.isDigit() || it == '+' }
    // After filtering, isBlank is true only for an empty string, so an input without digits or '+'
    // returns "" and is skipped by every caller.
    if (digits.isBlank()) return ""
    return if (digits.startsWith("+")) {
        // A number that already starts with '+' is returned as filtered, with no further length
        // checks.
        digits
    } else if (digits.length == 10) {
        "+91$digits"
    } else if (digits.length > 10) {
        "+$digits"
    } else {
        // Numbers shorter than ten digits stay unprefixed: "12345" is returned as "12345". A
        // 12-digit "919876543210" instead takes the branch above and becomes "+919876543210".
        digits
    }
}
