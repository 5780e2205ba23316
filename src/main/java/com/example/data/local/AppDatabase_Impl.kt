/*
 * Defines the Room database for eight tables and the checks Room runs when the database opens. The
 * open delegate creates the tables on a new file and drops them on a destructive reset. On every
 * open it compares each table's live layout with the expected layout and stops at the first
 * mismatch. createInvalidationTracker and clearAllTables list the same eight table names, so the
 * table list has to match in every member. The one DAO is built the first time bulkSmsDao() is
 * called and keeps a reference to this database. Both auto-migration hooks return empty
 * collections, so they contribute nothing to an upgrade.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Holds the only DAO instance. Kotlin's default lazy mode is synchronized, so even concurrent
   * first calls end up sharing a single BulkSmsDao_Impl bound to this database.
   */
  private val _bulkSmsDao: Lazy<BulkSmsDao> = lazy {
    BulkSmsDao_Impl(this)
  }

  /**
   * Room asks for this delegate when it opens a connection. The delegate decides how the schema is
   * created, dropped, prepared for migration and validated.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 2 is the schema version. The first string must equal the value that createAllTables
    // writes into room_master_table, because Room compares the stored value with these strings on
    // later opens.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "0b1191023c0c56585c20e70b80a29f30", "5db71351e9034dffcf6531a69a623517") {
      // Runs only for a new database file. IF NOT EXISTS makes a repeated statement harmless.
      // Every table except app_settings and device_activations gets its id from AUTOINCREMENT.
      public override fun createAllTables(connection: SQLiteConnection) {
        // groupId is the only nullable column in contacts. The table has no foreign key to groups,
        // so deleting a group leaves its contacts' groupId and groupName unchanged.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `groupId` INTEGER, `groupName` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sms_templates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `category` TEXT NOT NULL, `isPremiumTemplate` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        // In this table simSlot is TEXT, while scheduled_sms stores simSlot as INTEGER. The two
        // columns do not share a type, so one cannot be copied into the other without converting.
        // errorMessage is the only column here that accepts null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sms_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recipientName` TEXT NOT NULL, `recipientPhone` TEXT NOT NULL, `messageContent` TEXT NOT NULL, `sentTimestamp` INTEGER NOT NULL, `status` TEXT NOT NULL, `simSlot` TEXT NOT NULL, `errorMessage` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_sms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `targetType` TEXT NOT NULL, `targetName` TEXT NOT NULL, `messageTemplate` TEXT NOT NULL, `scheduledTime` INTEGER NOT NULL, `status` TEXT NOT NULL, `recipientCount` INTEGER NOT NULL, `simSlot` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        // The whole recipient list is stored as one text column, recipientsJson. currentIndex,
        // successCount and failedCount hold progress, and all three are NOT NULL, so an entity
        // must always supply them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `campaigns` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sourceListName` TEXT NOT NULL, `recipientsJson` TEXT NOT NULL, `messageTemplate` TEXT NOT NULL, `simSubscriptionId` INTEGER NOT NULL, `simSlotName` TEXT NOT NULL, `delaySeconds` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL, `currentIndex` INTEGER NOT NULL, `successCount` INTEGER NOT NULL, `failedCount` INTEGER NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        // id is a plain INTEGER primary key without AUTOINCREMENT, so the key comes from the
        // entity rather than from a growing counter. The boolean-style fields are stored as
        // INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`id` INTEGER NOT NULL, `isPremium` INTEGER NOT NULL, `currentUsername` TEXT NOT NULL, `smsSentCount` INTEGER NOT NULL, `sendDelaySeconds` INTEGER NOT NULL, `defaultSimIndex` INTEGER NOT NULL, `themeMode` TEXT NOT NULL, `hasCompletedOnboarding` INTEGER NOT NULL, `isLoggedIn` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // username is the primary key, so the table holds at most one row per username. A second
        // row with the same name collides on the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `device_activations` (`username` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `activatedAt` INTEGER NOT NULL, PRIMARY KEY(`username`))")
        // room_master_table is created alongside the data tables. INSERT OR REPLACE on a fixed id
        // means that repeating this step overwrites the single row instead of adding another.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b1191023c0c56585c20e70b80a29f30')")
      }

      // Used when Room resets the schema destructively. room_master_table is not dropped here. A
      // new table has to be added here, in createAllTables, in onValidateSchema, in the tracker
      // and in clearAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `contacts`")
        connection.execSQL("DROP TABLE IF EXISTS `groups`")
        connection.execSQL("DROP TABLE IF EXISTS `sms_templates`")
        connection.execSQL("DROP TABLE IF EXISTS `sms_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `scheduled_sms`")
        connection.execSQL("DROP TABLE IF EXISTS `campaigns`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `device_activations`")
      }

      // Inserts no seed rows, so every table, app_settings included, starts empty after creation.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so that the invalidation tracker is set up on this connection before
        // any observed query runs.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before migrations. This schema declares no FTS tables, so there are no sync
        // triggers of that kind for it to remove.
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration. The next check of the result is onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, this builds the expected TableInfo, reads the actual one with
      // read, and compares them with equals. The first mismatch returns false and skips the
      // remaining tables. For example, if contacts lacked notes, the result names contacts and the
      // groups through device_activations checks never run.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsContacts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, notNull, primary-key position (1 means the
        // first key column, 0 means not part of the key), default value (null here) and origin.
        _columnsContacts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here, matching the nullable groupId column in CREATE TABLE. Making the
        // column non-null in one place only causes a validation failure.
        _columnsContacts.put("groupId", TableInfo.Column("groupId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("groupName", TableInfo.Column("groupName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The empty sets mean no foreign keys or indices are expected. An index added to the file
        // without being listed here makes the equals check fail.
        val _foreignKeysContacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContacts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContacts: TableInfo = TableInfo("contacts", _columnsContacts, _foreignKeysContacts,
            _indicesContacts)
        // read builds the same kind of structure from the table as it actually exists in the open
        // file, so the comparison is structural, not textual.
        val _existingContacts: TableInfo = read(connection, "contacts")
        if (!_infoContacts.equals(_existingContacts)) {
          // trimMargin strips the leading pipes. The message names the table and its entity class,
          // then prints the Expected and Found layouts one after the other for diagnosis.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |contacts(com.example.data.local.ContactEntity).
              | Expected:
              |""".trimMargin() + _infoContacts + """
              |
              | Found:
              |""".trimMargin() + _existingContacts)
        }
        val _columnsGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroups.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroups: TableInfo = TableInfo("groups", _columnsGroups, _foreignKeysGroups,
            _indicesGroups)
        val _existingGroups: TableInfo = read(connection, "groups")
        if (!_infoGroups.equals(_existingGroups)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |groups(com.example.data.local.GroupEntity).
              | Expected:
              |""".trimMargin() + _infoGroups + """
              |
              | Found:
              |""".trimMargin() + _existingGroups)
        }
        val _columnsSmsTemplates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSmsTemplates.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsTemplates.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsTemplates.put("content", TableInfo.Column("content", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsTemplates.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsTemplates.put("isPremiumTemplate", TableInfo.Column("isPremiumTemplate",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsTemplates.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSmsTemplates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSmsTemplates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSmsTemplates: TableInfo = TableInfo("sms_templates", _columnsSmsTemplates,
            _foreignKeysSmsTemplates, _indicesSmsTemplates)
        val _existingSmsTemplates: TableInfo = read(connection, "sms_templates")
        if (!_infoSmsTemplates.equals(_existingSmsTemplates)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |sms_templates(com.example.data.local.SmsTemplateEntity).
              | Expected:
              |""".trimMargin() + _infoSmsTemplates + """
              |
              | Found:
              |""".trimMargin() + _existingSmsTemplates)
        }
        val _columnsSmsLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSmsLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsLogs.put("recipientName", TableInfo.Column("recipientName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsLogs.put("recipientPhone", TableInfo.Column("recipientPhone", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsLogs.put("messageContent", TableInfo.Column("messageContent", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsLogs.put("sentTimestamp", TableInfo.Column("sentTimestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsLogs.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSmsLogs.put("simSlot", TableInfo.Column("simSlot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // errorMessage is the only column in sms_logs with notNull false, matching the nullable
        // column in its CREATE statement.
        _columnsSmsLogs.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSmsLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSmsLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSmsLogs: TableInfo = TableInfo("sms_logs", _columnsSmsLogs, _foreignKeysSmsLogs,
            _indicesSmsLogs)
        val _existingSmsLogs: TableInfo = read(connection, "sms_logs")
        if (!_infoSmsLogs.equals(_existingSmsLogs)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |sms_logs(com.example.data.local.SmsLogEntity).
              | Expected:
              |""".trimMargin() + _infoSmsLogs + """
              |
              | Found:
              |""".trimMargin() + _existingSmsLogs)
        }
        val _columnsScheduledSms: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScheduledSms.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("targetType", TableInfo.Column("targetType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("targetName", TableInfo.Column("targetName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("messageTemplate", TableInfo.Column("messageTemplate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("scheduledTime", TableInfo.Column("scheduledTime", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("recipientCount", TableInfo.Column("recipientCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // simSlot is INTEGER for scheduled_sms, unlike the TEXT simSlot in sms_logs. Each
        // declaration must match its own table.
        _columnsScheduledSms.put("simSlot", TableInfo.Column("simSlot", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledSms.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScheduledSms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScheduledSms: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScheduledSms: TableInfo = TableInfo("scheduled_sms", _columnsScheduledSms,
            _foreignKeysScheduledSms, _indicesScheduledSms)
        val _existingScheduledSms: TableInfo = read(connection, "scheduled_sms")
        if (!_infoScheduledSms.equals(_existingScheduledSms)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |scheduled_sms(com.example.data.local.ScheduledSmsEntity).
              | Expected:
              |""".trimMargin() + _infoScheduledSms + """
              |
              | Found:
              |""".trimMargin() + _existingScheduledSms)
        }
        val _columnsCampaigns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCampaigns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("sourceListName", TableInfo.Column("sourceListName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("recipientsJson", TableInfo.Column("recipientsJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("messageTemplate", TableInfo.Column("messageTemplate", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("simSubscriptionId", TableInfo.Column("simSubscriptionId", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("simSlotName", TableInfo.Column("simSlotName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("delaySeconds", TableInfo.Column("delaySeconds", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("totalCount", TableInfo.Column("totalCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("currentIndex", TableInfo.Column("currentIndex", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("successCount", TableInfo.Column("successCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("failedCount", TableInfo.Column("failedCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaigns.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCampaigns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCampaigns: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCampaigns: TableInfo = TableInfo("campaigns", _columnsCampaigns,
            _foreignKeysCampaigns, _indicesCampaigns)
        val _existingCampaigns: TableInfo = read(connection, "campaigns")
        if (!_infoCampaigns.equals(_existingCampaigns)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |campaigns(com.example.data.local.CampaignEntity).
              | Expected:
              |""".trimMargin() + _infoCampaigns + """
              |
              | Found:
              |""".trimMargin() + _existingCampaigns)
        }
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The column records only its key position, not AUTOINCREMENT. Validation therefore treats
        // this plain key and the autoincrement keys of the other tables the same way.
        _columnsAppSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("isPremium", TableInfo.Column("isPremium", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("currentUsername", TableInfo.Column("currentUsername", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("smsSentCount", TableInfo.Column("smsSentCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("sendDelaySeconds", TableInfo.Column("sendDelaySeconds", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("defaultSimIndex", TableInfo.Column("defaultSimIndex", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("themeMode", TableInfo.Column("themeMode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("hasCompletedOnboarding",
            TableInfo.Column("hasCompletedOnboarding", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("isLoggedIn", TableInfo.Column("isLoggedIn", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings,
            _foreignKeysAppSettings, _indicesAppSettings)
        val _existingAppSettings: TableInfo = read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |app_settings(com.example.data.local.AppSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoAppSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAppSettings)
        }
        val _columnsDeviceActivations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The text key sits at position 1, matching PRIMARY KEY(`username`) in the CREATE
        // statement.
        _columnsDeviceActivations.put("username", TableInfo.Column("username", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceActivations.put("passwordHash", TableInfo.Column("passwordHash", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceActivations.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceActivations.put("activatedAt", TableInfo.Column("activatedAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDeviceActivations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDeviceActivations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDeviceActivations: TableInfo = TableInfo("device_activations",
            _columnsDeviceActivations, _foreignKeysDeviceActivations, _indicesDeviceActivations)
        val _existingDeviceActivations: TableInfo = read(connection, "device_activations")
        if (!_infoDeviceActivations.equals(_existingDeviceActivations)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |device_activations(com.example.data.local.DeviceActivationEntity).
              | Expected:
              |""".trimMargin() + _infoDeviceActivations + """
              |
              | Found:
              |""".trimMargin() + _existingDeviceActivations)
        }
        // Reached only when all eight tables matched, so the open continues with no error message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // Writes to these tables notify observers. A table created but left out of this list would
    // change without those observers hearing of it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts", "groups",
        "sms_templates", "sms_logs", "scheduled_sms", "campaigns", "app_settings",
        "device_activations")
  }

  public override fun clearAllTables() {
    // The false tells the clear routine that no table has foreign keys, which agrees with the
    // empty foreign-key sets used in validation. Table structure is kept and only rows are
    // removed.
    super.performClear(false, "contacts", "groups", "sms_templates", "sms_logs", "scheduled_sms",
        "campaigns", "app_settings", "device_activations")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Maps the DAO interface to the converter classes its implementation reports needing.
    // BulkSmsDao is the only DAO here, so it is the only key.
    _typeConvertersMap.put(BulkSmsDao::class, BulkSmsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The specs argument is not read, and the returned list is empty, so no automatic migration runs
   * from here.
   */
  public override fun createAutoMigrations(autoMigrationSpecs:
      Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call builds the DAO through the lazy holder, and every later call returns that same
   * instance.
   */
  public override fun bulkSmsDao(): BulkSmsDao = _bulkSmsDao.value
}
