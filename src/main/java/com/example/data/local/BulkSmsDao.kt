/*
 * Declares the Room queries for the database's eight tables: activations, contacts, groups,
 * templates, scheduled messages, logs, settings and campaigns. Methods that return Flow are
 * observed queries; Room re-runs them and emits again whenever a table they read changes. Suspend
 * methods run once and return. Every @Insert uses REPLACE, so inserting a row whose primary key
 * already exists replaces that row. Contacts belong to groups through matching name text, and
 * settings live in a single row with id 1.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface BulkSmsDao {
    // Device Activation operations
    @Query("SELECT * FROM device_activations WHERE username = :username LIMIT 1")
    suspend fun getActivation(username: String): DeviceActivationEntity?

    @Query("SELECT COUNT(*) FROM device_activations")
    suspend fun getActivationCount(): Int

    /**
     * REPLACE deletes the conflicting row before inserting, so re-inserting an existing key does
     * not raise getActivationCount.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertActivation(activation: DeviceActivationEntity)

    // Contact operations
    @Query("SELECT * FROM contacts ORDER BY createdAt DESC")
    fun getAllContacts(): Flow<List<ContactEntity>>

    /**
     * A one-shot snapshot with no ORDER BY, so the row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM contacts")
    suspend fun getAllContactsList(): List<ContactEntity>

    /**
     * The subquery turns the group id into its name. An unknown id yields NULL, and groupName =
     * NULL is never true, so the result is empty. Contacts whose groupName no longer matches a
     * group name drop out.
     */
    @Query("SELECT * FROM contacts WHERE groupName = (SELECT name FROM groups WHERE id = :groupId)")
    fun getContactsByGroup(groupId: Long): Flow<List<ContactEntity>>

    /**
     * Uses the same name match as the Flow variant, but returns the rows once instead of observing
     * them.
     */
    @Query("SELECT * FROM contacts WHERE groupName = (SELECT name FROM groups WHERE id = :groupId)")
    suspend fun getContactsByGroupList(groupId: Long): List<ContactEntity>

    /**
     * Matches a substring in either column. An empty query becomes '%%', which matches every
     * non-null value. SQLite's LIKE ignores case only for ASCII letters.
     */
    @Query("SELECT * FROM contacts WHERE name LIKE '%' || :query || '%' OR phone LIKE '%' || :query || '%'")
    fun searchContacts(query: String): Flow<List<ContactEntity>>

    /**
     * Returns the new rowId. With REPLACE, an existing id is deleted and re-inserted rather than
     * updated in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContact(contact: ContactEntity): Long

    /**
     * Matches the row by primary key; if no row has that key, nothing changes and no error is
     * raised.
     */
    @Update
    suspend fun updateContact(contact: ContactEntity)

    @Delete
    suspend fun deleteContact(contact: ContactEntity)

    /**
     * Room writes the whole list inside a single transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContacts(contacts: List<ContactEntity>)

    @Query("DELETE FROM contacts")
    suspend fun deleteAllContacts()

    /**
     * Runs [block] as one transaction: if it throws, every write made inside it is rolled back.
     */
    @Transaction
    suspend fun runInTransaction(block: suspend () -> Unit) = block()

    // Group operations
    @Query("SELECT * FROM groups ORDER BY createdAt DESC")
    fun getAllGroups(): Flow<List<GroupEntity>>

    @Query("SELECT * FROM groups")
    suspend fun getAllGroupsList(): List<GroupEntity>

    /**
     * Returns the rowId; REPLACE overwrites a group that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(group: GroupEntity): Long

    @Update
    suspend fun updateGroup(group: GroupEntity)

    @Delete
    suspend fun deleteGroup(group: GroupEntity)

    // Template operations
    @Query("SELECT * FROM sms_templates ORDER BY isPremiumOnly ASC, title ASC")
    fun getAllTemplates(): Flow<List<SmsTemplateEntity>>

    /**
     * The Boolean is bound as 1 or 0. With true, the OR lets every template through; with false,
     * only rows with isPremiumOnly = 0 pass. Results are sorted by title alone.
     */
    @Query("SELECT * FROM sms_templates WHERE isPremiumOnly = 0 OR :isPremium = 1 ORDER BY title ASC")
    fun getAvailableTemplates(isPremium: Boolean): Flow<List<SmsTemplateEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTemplate(template: SmsTemplateEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTemplates(templates: List<SmsTemplateEntity>)

    @Update
    suspend fun updateTemplate(template: SmsTemplateEntity)

    @Delete
    suspend fun deleteTemplate(template: SmsTemplateEntity)

    // Scheduled SMS operations
    @Query("SELECT * FROM scheduled_sms ORDER BY scheduledTime ASC")
    fun getAllScheduledSms(): Flow<List<ScheduledSmsEntity>>

    /**
     * currentTime must use the same unit as scheduledTime. A due row is returned again on every
     * call until its status leaves 'PENDING'.
     */
    @Query("SELECT * FROM scheduled_sms WHERE status = 'PENDING' AND scheduledTime <= :currentTime")
    suspend fun getPendingScheduledSms(currentTime: Long): List<ScheduledSmsEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScheduledSms(scheduledSms: ScheduledSmsEntity): Long

    @Update
    suspend fun updateScheduledSms(scheduledSms: ScheduledSmsEntity)

    /**
     * Changes only the status. Moving a row off 'PENDING' is what removes it from
     * getPendingScheduledSms.
     */
    @Query("UPDATE scheduled_sms SET status = :status WHERE id = :id")
    suspend fun updateScheduledStatus(id: Long, status: String)

    @Delete
    suspend fun deleteScheduledSms(scheduledSms: ScheduledSmsEntity)

    // Log operations
    @Query("SELECT * FROM sms_logs ORDER BY sentTime DESC")
    fun getAllLogs(): Flow<List<SmsLogEntity>>

    /**
     * The status is compared as exact text, just as the count queries below compare against the
     * literals 'SUCCESS' and 'FAILED'.
     */
    @Query("SELECT * FROM sms_logs WHERE status = :status ORDER BY sentTime DESC")
    fun getLogsByStatus(status: String): Flow<List<SmsLogEntity>>

    @Query("SELECT * FROM sms_logs")
    suspend fun getAllLogsList(): List<SmsLogEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLog(log: SmsLogEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLogs(logs: List<SmsLogEntity>)

    @Query("DELETE FROM sms_logs WHERE id = :id")
    suspend fun deleteLogById(id: Long)

    @Query("DELETE FROM sms_logs")
    suspend fun deleteAllLogs()

    // App Settings
    @Query("SELECT * FROM app_settings WHERE id = 1 LIMIT 1")
    suspend fun getSettings(): AppSettingsEntity?

    @Query("SELECT * FROM app_settings WHERE id = 1 LIMIT 1")
    fun getSettingsFlow(): Flow<AppSettingsEntity?>

    /**
     * Works as an upsert on id 1, but it overwrites the whole row. Pass every field, for example a
     * copy of getSettings(), or values such as smsSentCount are reset.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSettings(settings: AppSettingsEntity)

    /**
     * Adds to the count inside SQL, so there is no read-modify-write between concurrent callers.
     * If the settings row is missing, zero rows change and the count is dropped.
     */
    @Query("UPDATE app_settings SET smsSentCount = smsSentCount + :count WHERE id = 1")
    suspend fun incrementSmsCount(count: Int)

    // Stats queries
    @Query("SELECT COUNT(*) FROM contacts")
    fun getContactsCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM sms_templates")
    fun getTemplatesCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM groups")
    fun getGroupsCount(): Flow<Int>

    /**
     * Counts only logs whose status is exactly 'SUCCESS'; rows with any other status appear only
     * in getTotalLogsCount.
     */
    @Query("SELECT COUNT(*) FROM sms_logs WHERE status = 'SUCCESS'")
    fun getSentLogsCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM sms_logs WHERE status = 'FAILED'")
    fun getFailedLogsCount(): Flow<Int>

    /**
     * Includes every status, so total minus sent minus failed gives the number of logs with any
     * other status.
     */
    @Query("SELECT COUNT(*) FROM sms_logs")
    fun getTotalLogsCount(): Flow<Int>

    // Campaign operations
    @Query("SELECT * FROM campaigns ORDER BY createdAt DESC")
    fun getAllCampaigns(): Flow<List<CampaignEntity>>

    /**
     * Returns null when no campaign has that id.
     */
    @Query("SELECT * FROM campaigns WHERE id = :id LIMIT 1")
    suspend fun getCampaignById(id: Long): CampaignEntity?

    @Query("SELECT * FROM campaigns WHERE id = :id LIMIT 1")
    fun getCampaignByIdFlow(id: Long): Flow<CampaignEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCampaign(campaign: CampaignEntity): Long

    @Update
    suspend fun updateCampaign(campaign: CampaignEntity)

    /**
     * Sets only the status and timestamp; the progress counters and currentIndex stay unchanged.
     */
    @Query("UPDATE campaigns SET status = :status, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateCampaignStatus(id: Long, status: String, updatedAt: Long)

    /**
     * Writes the position, both counters and the status in one UPDATE. Observers of
     * getCampaignByIdFlow therefore never see counters from one step paired with the status from
     * another.
     */
    @Query("UPDATE campaigns SET currentIndex = :currentIndex, successCount = :successCount, failedCount = :failedCount, status = :status, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateCampaignProgress(id: Long, currentIndex: Int, successCount: Int, failedCount: Int, status: String, updatedAt: Long)

    /**
     * LIMIT 1 has no ORDER BY, so when several campaigns are RUNNING, the query does not define
     * which one is returned.
     */
    @Query("SELECT * FROM campaigns WHERE status = 'RUNNING' LIMIT 1")
    suspend fun getActiveRunningCampaign(): CampaignEntity?

    @Query("DELETE FROM campaigns WHERE id = :id")
    suspend fun deleteCampaignById(id: Long)

    /**
     * Deletes by the entity's primary key, with the same effect as deleteCampaignById called with
     * that id.
     */
    @Delete
    suspend fun deleteCampaign(campaign: CampaignEntity)
}
