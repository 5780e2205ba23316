/*
 * Builds the SQL and parameter binding for Room's insert, delete and update adapters of the SMS
 * app's tables. The column-list constants feed two string builders: one for REPLACE inserts, one
 * for updates by id. A binder extension per entity writes its fields by position. Insert and
 * update adapters share these binders, so each binder's index order must match its column string
 * exactly. Delete and update adapters come from two generic base classes that take a table name
 * and an id getter. The update base class also takes a column list and a binder.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/*
 * The insert, delete and update adapters that BulkSmsDao_Impl builds. Every @Insert in BulkSmsDao
 * uses REPLACE; deletes and updates go by primary key. An id of 0 binds as NULL, so SQLite
 * assigns the next key.
 */

private fun SQLiteStatement.bindContact(c: ContactEntity) {
    // Index 1 is the id. The insert query wraps it in nullif, while an update writes it back
    // unchanged.
    bindLong(1, c.id)
    bindText(2, c.name)
    bindText(3, c.phoneNumber)
    val groupId = c.groupId
    // groupId is nullable, so NULL is bound when absent rather than some default number.
    if (groupId == null) bindNull(4) else bindLong(4, groupId)
    bindText(5, c.groupName)
    bindText(6, c.notes)
    bindLong(7, c.createdAt)
}

private fun SQLiteStatement.bindGroup(g: GroupEntity) {
    bindLong(1, g.id)
    bindText(2, g.name)
    bindText(3, g.description)
    bindText(4, g.colorHex)
    bindLong(5, g.createdAt)
}

private fun SQLiteStatement.bindTemplate(t: SmsTemplateEntity) {
    bindLong(1, t.id)
    bindText(2, t.title)
    bindText(3, t.content)
    bindText(4, t.category)
    // Booleans are stored as 1 or 0.
    bindLong(5, if (t.isPremiumTemplate) 1L else 0L)
    bindLong(6, t.createdAt)
}

private fun SQLiteStatement.bindScheduled(s: ScheduledSmsEntity) {
    bindLong(1, s.id)
    bindText(2, s.targetType)
    bindText(3, s.targetName)
    bindText(4, s.messageTemplate)
    bindLong(5, s.scheduledTime)
    bindText(6, s.status)
    // Int fields are widened with toLong because the statement only binds longs for integers.
    bindLong(7, s.recipientCount.toLong())
    bindLong(8, s.simSlot.toLong())
    bindLong(9, s.createdAt)
}

private fun SQLiteStatement.bindCampaign(c: CampaignEntity) {
    bindLong(1, c.id)
    bindText(2, c.name)
    bindText(3, c.sourceListName)
    bindText(4, c.recipientsJson)
    bindText(5, c.messageTemplate)
    bindLong(6, c.simSubscriptionId.toLong())
    bindText(7, c.simSlotName)
    bindLong(8, c.delaySeconds.toLong())
    bindLong(9, c.totalCount.toLong())
    bindLong(10, c.currentIndex.toLong())
    bindLong(11, c.successCount.toLong())
    bindLong(12, c.failedCount.toLong())
    bindText(13, c.status)
    bindLong(14, c.createdAt)
    bindLong(15, c.updatedAt)
}

/**
 * Each string is split on "," by both query builders, so a name must not contain a comma. The id
 * must stay first, because replaceInto applies nullif to the first placeholder only.
 */
private const val CONTACT_COLUMNS = "`id`,`name`,`phoneNumber`,`groupId`,`groupName`,`notes`,`createdAt`"
private const val GROUP_COLUMNS = "`id`,`name`,`description`,`colorHex`,`createdAt`"
private const val TEMPLATE_COLUMNS = "`id`,`title`,`content`,`category`,`isPremiumTemplate`,`createdAt`"
private const val SCHEDULED_COLUMNS =
    "`id`,`targetType`,`targetName`,`messageTemplate`,`scheduledTime`,`status`,`recipientCount`,`simSlot`,`createdAt`"
private const val CAMPAIGN_COLUMNS =
    "`id`,`name`,`sourceListName`,`recipientsJson`,`messageTemplate`,`simSubscriptionId`,`simSlotName`,`delaySeconds`,`totalCount`,`currentIndex`,`successCount`,`failedCount`,`status`,`createdAt`,`updatedAt`"

/** "INSERT OR REPLACE" with nullif(?, 0) for the generated id and one ? for each other column. */
private fun replaceInto(table: String, columns: String): String {
    // One placeholder goes to the id; this counts the rest. CONTACT_COLUMNS has 7 names, so others
    // is 6.
    val others = columns.split(",").size - 1
    // For contacts this yields "VALUES (nullif(?, 0),?,?,?,?,?,?)", which is 7 placeholders for
    // the 7 bound values.
    return "INSERT OR REPLACE INTO `$table` ($columns) VALUES (nullif(?, 0)${",?".repeat(others)})"
}

/** "UPDATE OR ABORT ... SET col = ? ... WHERE id = ?", binding the id again after the columns. */
private fun updateById(table: String, columns: String): String {
    // For GROUP_COLUMNS this gives "`id` = ?,`name` = ?,`description` = ?,`colorHex` =
    // ?,`createdAt` = ?". The id is among the SET columns, so binds 1 to 5 fill them and the WHERE
    // id takes index 6.
    val sets = columns.split(",").joinToString(",") { "$it = ?" }
    // With OR ABORT, a constraint failure aborts the statement and surfaces an error instead of
    // replacing or ignoring a row.
    return "UPDATE OR ABORT `$table` SET $sets WHERE `id` = ?"
}

internal class ContactEntityInsertAdapter : EntityInsertAdapter<ContactEntity>() {
    /**
     * Contacts, groups, templates, scheduled SMS and campaigns all pair replaceInto with their
     * shared column constant and binder.
     */
    override fun createQuery() = replaceInto("contacts", CONTACT_COLUMNS)
    override fun bind(statement: SQLiteStatement, entity: ContactEntity) = statement.bindContact(entity)
}

internal class GroupEntityInsertAdapter : EntityInsertAdapter<GroupEntity>() {
    override fun createQuery() = replaceInto("groups", GROUP_COLUMNS)
    override fun bind(statement: SQLiteStatement, entity: GroupEntity) = statement.bindGroup(entity)
}

internal class SmsTemplateEntityInsertAdapter : EntityInsertAdapter<SmsTemplateEntity>() {
    override fun createQuery() = replaceInto("sms_templates", TEMPLATE_COLUMNS)
    override fun bind(statement: SQLiteStatement, entity: SmsTemplateEntity) = statement.bindTemplate(entity)
}

internal class SmsLogEntityInsertAdapter : EntityInsertAdapter<SmsLogEntity>() {
    /**
     * sms_logs has no delete or update adapter here, so its columns are written inline: 8 names,
     * giving nullif plus 7 placeholders.
     */
    override fun createQuery() = replaceInto(
        "sms_logs",
        "`id`,`recipientName`,`recipientPhone`,`messageContent`,`sentTimestamp`,`status`,`simSlot`,`errorMessage`"
    )

    override fun bind(statement: SQLiteStatement, entity: SmsLogEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.recipientName)
        statement.bindText(3, entity.recipientPhone)
        statement.bindText(4, entity.messageContent)
        statement.bindLong(5, entity.sentTimestamp)
        statement.bindText(6, entity.status)
        statement.bindText(7, entity.simSlot)
        val error = entity.errorMessage
        // errorMessage is the only nullable log field, so NULL is bound when it is missing.
        if (error == null) statement.bindNull(8) else statement.bindText(8, error)
    }
}

internal class ScheduledSmsEntityInsertAdapter : EntityInsertAdapter<ScheduledSmsEntity>() {
    override fun createQuery() = replaceInto("scheduled_sms", SCHEDULED_COLUMNS)
    override fun bind(statement: SQLiteStatement, entity: ScheduledSmsEntity) = statement.bindScheduled(entity)
}

internal class CampaignEntityInsertAdapter : EntityInsertAdapter<CampaignEntity>() {
    override fun createQuery() = replaceInto("campaigns", CAMPAIGN_COLUMNS)
    override fun bind(statement: SQLiteStatement, entity: CampaignEntity) = statement.bindCampaign(entity)
}

internal class AppSettingsEntityInsertAdapter : EntityInsertAdapter<AppSettingsEntity>() {
    /**
     * Written out in full without nullif, so the id is bound as given, 0 included, rather than
     * left to SQLite.
     */
    override fun createQuery() =
        "INSERT OR REPLACE INTO `app_settings` (`id`,`isPremium`,`currentUsername`,`smsSentCount`,`sendDelaySeconds`,`defaultSimIndex`,`themeMode`,`hasCompletedOnboarding`,`isLoggedIn`) VALUES (?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: AppSettingsEntity) {
        // Index order follows the column list in the query above: id, isPremium, username, count,
        // delay, SIM index, theme, onboarding, login.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, if (entity.isPremium) 1L else 0L)
        statement.bindText(3, entity.currentUsername)
        statement.bindLong(4, entity.smsSentCount.toLong())
        statement.bindLong(5, entity.sendDelaySeconds.toLong())
        statement.bindLong(6, entity.defaultSimIndex.toLong())
        statement.bindText(7, entity.themeMode)
        statement.bindLong(8, if (entity.hasCompletedOnboarding) 1L else 0L)
        statement.bindLong(9, if (entity.isLoggedIn) 1L else 0L)
    }
}

internal class DeviceActivationEntityInsertAdapter : EntityInsertAdapter<DeviceActivationEntity>() {
    /**
     * The key is username, not a generated id. Inserting an existing username replaces its hash,
     * device id and activation time.
     */
    override fun createQuery() =
        "INSERT OR REPLACE INTO `device_activations` (`username`,`passwordHash`,`deviceId`,`activatedAt`) VALUES (?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: DeviceActivationEntity) {
        statement.bindText(1, entity.username)
        statement.bindText(2, entity.passwordHash)
        statement.bindText(3, entity.deviceId)
        statement.bindLong(4, entity.activatedAt)
    }
}

/** Deletes a row of [table] by the id that [id] reads from the entity. */
internal open class DeleteByIdAdapter<T : Any>(private val table: String, private val id: (T) -> Long) :
    EntityDeleteOrUpdateAdapter<T>() {
    /**
     * Only the id is bound, so the entity's other fields have no effect on which row is deleted.
     */
    override fun createQuery() = "DELETE FROM `$table` WHERE `id` = ?"
    override fun bind(statement: SQLiteStatement, entity: T) = statement.bindLong(1, id(entity))
}

/**
 * Each subclass fixes a table name and reads the entity's Long id.
 */
internal class ContactEntityDeleteAdapter : DeleteByIdAdapter<ContactEntity>("contacts", { it.id })
internal class GroupEntityDeleteAdapter : DeleteByIdAdapter<GroupEntity>("groups", { it.id })
internal class SmsTemplateEntityDeleteAdapter : DeleteByIdAdapter<SmsTemplateEntity>("sms_templates", { it.id })
internal class ScheduledSmsEntityDeleteAdapter : DeleteByIdAdapter<ScheduledSmsEntity>("scheduled_sms", { it.id })
internal class CampaignEntityDeleteAdapter : DeleteByIdAdapter<CampaignEntity>("campaigns", { it.id })

/** Updates every column of a row by id: [bindRow] binds columns 1..[columnCount], the id follows. */
internal open class UpdateByIdAdapter<T : Any>(
    private val table: String,
    private val columns: String,
    private val bindRow: SQLiteStatement.(T) -> Unit,
    private val id: (T) -> Long
) : EntityDeleteOrUpdateAdapter<T>() {
    // Counted once from the same column string that updateById expands, so the WHERE placeholder
    // index always follows the last SET placeholder.
    private val columnCount = columns.split(",").size
    override fun createQuery() = updateById(table, columns)
    override fun bind(statement: SQLiteStatement, entity: T) {
        // bindRow must run first: it fills indices 1 through columnCount, and the id goes into the
        // next one.
        statement.bindRow(entity)
        statement.bindLong(columnCount + 1, id(entity))
    }
}

/**
 * Each update adapter reuses its entity's insert binder, so SET values line up with the same
 * column constant.
 */
internal class ContactEntityUpdateAdapter :
    UpdateByIdAdapter<ContactEntity>("contacts", CONTACT_COLUMNS, { bindContact(it) }, { it.id })
internal class GroupEntityUpdateAdapter :
    UpdateByIdAdapter<GroupEntity>("groups", GROUP_COLUMNS, { bindGroup(it) }, { it.id })
internal class SmsTemplateEntityUpdateAdapter :
    UpdateByIdAdapter<SmsTemplateEntity>("sms_templates", TEMPLATE_COLUMNS, { bindTemplate(it) }, { it.id })
internal class ScheduledSmsEntityUpdateAdapter :
    UpdateByIdAdapter<ScheduledSmsEntity>("scheduled_sms", SCHEDULED_COLUMNS, { bindScheduled(it) }, { it.id })
internal class CampaignEntityUpdateAdapter :
    UpdateByIdAdapter<CampaignEntity>("campaigns", CAMPAIGN_COLUMNS, { bindCampaign(it) }, { it.id })
