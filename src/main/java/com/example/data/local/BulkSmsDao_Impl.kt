/*
 * Implements the BulkSmsDao interface over one RoomDatabase, turning each call into SQL on the
 * contacts, groups, sms_templates, sms_logs, scheduled_sms, campaigns, app_settings and
 * device_activations tables. Whole-entity inserts, deletes and updates go through adapter objects
 * built once in init. Each query and each bulk statement prepares its own SQLiteStatement, binds
 * 1-based arguments, steps through the rows and closes the statement in a finally block. Writes
 * run through performSuspending as read-write transactions, and one-shot reads run read-only
 * outside a transaction. Methods that return Flow use createFlow with a list of tables, so
 * collectors get a fresh result whenever one of those tables changes.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds the database handle and one adapter per entity and operation; every method borrows a
 * connection from the database for the length of one call and keeps nothing between calls. Suspend
 * methods run on Room's own dispatching, so callers may invoke them from any coroutine, while the
 * Flow methods do no work until collected. Rows are mapped to entities by column name rather than
 * by position, so adding a column to a table does not shift existing reads, but renaming one makes
 * the matching lookup throw.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_NULLABLE")
public class BulkSmsDao_Impl(
  __db: RoomDatabase,
) : BulkSmsDao {
  /**
   * The single database that every method uses for connections, transactions and table-change
   * tracking; it is set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters are created once and reused by every insert call for their entity; each takes
   * the connection passed in by performSuspending, so the insert joins that call's transaction.
   */
  private val __insertAdapterOfContactEntity: EntityInsertAdapter<ContactEntity>

  private val __insertAdapterOfGroupEntity: EntityInsertAdapter<GroupEntity>

  private val __insertAdapterOfSmsTemplateEntity: EntityInsertAdapter<SmsTemplateEntity>

  private val __insertAdapterOfSmsLogEntity: EntityInsertAdapter<SmsLogEntity>

  private val __insertAdapterOfScheduledSmsEntity: EntityInsertAdapter<ScheduledSmsEntity>

  private val __insertAdapterOfCampaignEntity: EntityInsertAdapter<CampaignEntity>

  /**
   * Used by insertOrUpdateSettings; whether an existing settings row is replaced or rejected
   * depends on the conflict clause inside this adapter, not on anything in this class.
   */
  private val __insertAdapterOfAppSettingsEntity: EntityInsertAdapter<AppSettingsEntity>

  /**
   * Used only by insertActivation; the conflict handling for a repeated username likewise lives in
   * the adapter's SQL.
   */
  private val __insertAdapterOfDeviceActivationEntity: EntityInsertAdapter<DeviceActivationEntity>

  /**
   * Delete adapters remove rows whose primary key equals the one in the passed entity; the other
   * fields of the entity play no part in the match.
   */
  private val __deleteAdapterOfContactEntity: EntityDeleteOrUpdateAdapter<ContactEntity>

  private val __deleteAdapterOfGroupEntity: EntityDeleteOrUpdateAdapter<GroupEntity>

  private val __deleteAdapterOfSmsTemplateEntity: EntityDeleteOrUpdateAdapter<SmsTemplateEntity>

  private val __deleteAdapterOfScheduledSmsEntity: EntityDeleteOrUpdateAdapter<ScheduledSmsEntity>

  private val __deleteAdapterOfCampaignEntity: EntityDeleteOrUpdateAdapter<CampaignEntity>

  /**
   * Update adapters rewrite every column of the row whose primary key matches the passed entity,
   * so an entity read earlier and changed in one field still overwrites all its other columns with
   * the values it carries.
   */
  private val __updateAdapterOfContactEntity: EntityDeleteOrUpdateAdapter<ContactEntity>

  private val __updateAdapterOfGroupEntity: EntityDeleteOrUpdateAdapter<GroupEntity>

  private val __updateAdapterOfSmsTemplateEntity: EntityDeleteOrUpdateAdapter<SmsTemplateEntity>

  private val __updateAdapterOfScheduledSmsEntity: EntityDeleteOrUpdateAdapter<ScheduledSmsEntity>

  private val __updateAdapterOfCampaignEntity: EntityDeleteOrUpdateAdapter<CampaignEntity>
  /**
   * Assigns the handle and builds all eighteen adapters before any method can run, so no method
   * ever sees an unset field.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfContactEntity = ContactEntityInsertAdapter()
    this.__insertAdapterOfGroupEntity = GroupEntityInsertAdapter()
    this.__insertAdapterOfSmsTemplateEntity = SmsTemplateEntityInsertAdapter()
    this.__insertAdapterOfSmsLogEntity = SmsLogEntityInsertAdapter()
    this.__insertAdapterOfScheduledSmsEntity = ScheduledSmsEntityInsertAdapter()
    this.__insertAdapterOfCampaignEntity = CampaignEntityInsertAdapter()
    this.__insertAdapterOfAppSettingsEntity = AppSettingsEntityInsertAdapter()
    this.__insertAdapterOfDeviceActivationEntity = DeviceActivationEntityInsertAdapter()
    this.__deleteAdapterOfContactEntity = ContactEntityDeleteAdapter()
    this.__deleteAdapterOfGroupEntity = GroupEntityDeleteAdapter()
    this.__deleteAdapterOfSmsTemplateEntity = SmsTemplateEntityDeleteAdapter()
    this.__deleteAdapterOfScheduledSmsEntity = ScheduledSmsEntityDeleteAdapter()
    this.__deleteAdapterOfCampaignEntity = CampaignEntityDeleteAdapter()
    this.__updateAdapterOfContactEntity = ContactEntityUpdateAdapter()
    this.__updateAdapterOfGroupEntity = GroupEntityUpdateAdapter()
    this.__updateAdapterOfSmsTemplateEntity = SmsTemplateEntityUpdateAdapter()
    this.__updateAdapterOfScheduledSmsEntity = ScheduledSmsEntityUpdateAdapter()
    this.__updateAdapterOfCampaignEntity = CampaignEntityUpdateAdapter()
  }

  /**
   * Returns the row id that the adapter reports for the new contact; performSuspending with
   * isReadOnly false and inTransaction true wraps the single insert in a write transaction, so a
   * failure leaves no partial row.
   */
  public override suspend fun insertContact(contact: ContactEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfContactEntity.insertAndReturnId(_connection, contact)
    _result
  }

  /**
   * Inserts the whole list inside one transaction, so if any item fails the earlier items of the
   * same call are rolled back too. An empty list runs no insert and changes nothing.
   */
  public override suspend fun insertContacts(contacts: List<ContactEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactEntity.insert(_connection, contacts)
  }

  /**
   * Same shape as insertContact: one insert in a write transaction, returning the id the adapter
   * reports for the group row.
   */
  public override suspend fun insertGroup(group: GroupEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfGroupEntity.insertAndReturnId(_connection, group)
    _result
  }

  /**
   * Returns the id reported for the new template row; the call is a single write transaction on
   * sms_templates.
   */
  public override suspend fun insertTemplate(template: SmsTemplateEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfSmsTemplateEntity.insertAndReturnId(_connection,
        template)
    _result
  }

  /**
   * Inserts all templates in one transaction; collectors of getAllTemplates and
   * getAvailableTemplates are notified once the transaction commits, not once per row.
   */
  public override suspend fun insertTemplates(templates: List<SmsTemplateEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSmsTemplateEntity.insert(_connection, templates)
  }

  /**
   * Adds one send record and returns its id; the sms_logs Flows such as getAllLogs and the three
   * log counters re-emit after this commits.
   */
  public override suspend fun insertLog(log: SmsLogEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfSmsLogEntity.insertAndReturnId(_connection, log)
    _result
  }

  /**
   * Batch form of insertLog; a list of, say, 200 records is written in one transaction, so
   * observers of sms_logs see all 200 appear together.
   */
  public override suspend fun insertLogs(logs: List<SmsLogEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSmsLogEntity.insert(_connection, logs)
  }

  /**
   * Stores one scheduled message and returns its id, which updateScheduledStatus later takes to
   * change that row's status.
   */
  public override suspend fun insertScheduledSms(scheduledSms: ScheduledSmsEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfScheduledSmsEntity.insertAndReturnId(_connection,
        scheduledSms)
    _result
  }

  /**
   * Returns the new campaign's id; that id is the key later passed to getCampaignById,
   * updateCampaignProgress, updateCampaignStatus and deleteCampaignById.
   */
  public override suspend fun insertCampaign(campaign: CampaignEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCampaignEntity.insertAndReturnId(_connection, campaign)
    _result
  }

  /**
   * Hands the settings entity to the insert adapter without returning an id; the queries in this
   * class read settings only from the row with id 1, so an entity with any other id is stored but
   * never read back here.
   */
  public override suspend fun insertOrUpdateSettings(settings: AppSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppSettingsEntity.insert(_connection, settings)
  }

  /**
   * Writes one activation record; getActivation later finds it by username and getActivationCount
   * counts it.
   */
  public override suspend fun insertActivation(activation: DeviceActivationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDeviceActivationEntity.insert(_connection, activation)
  }

  /**
   * Runs the delete adapter in a write transaction; a contact whose id matches no row deletes
   * nothing and raises no error, because the affected-row count the adapter returns is discarded.
   */
  public override suspend fun deleteContact(contact: ContactEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfContactEntity.handle(_connection, contact)
  }

  /**
   * Deletes the group row by its id only; contacts whose groupId held that value are not touched
   * by this statement.
   */
  public override suspend fun deleteGroup(group: GroupEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGroupEntity.handle(_connection, group)
  }

  public override suspend fun deleteTemplate(template: SmsTemplateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSmsTemplateEntity.handle(_connection, template)
  }

  public override suspend fun deleteScheduledSms(scheduledSms: ScheduledSmsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfScheduledSmsEntity.handle(_connection, scheduledSms)
  }

  /**
   * Entity form of deleteCampaignById; both remove the campaigns row matched by id.
   */
  public override suspend fun deleteCampaign(campaign: CampaignEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCampaignEntity.handle(_connection, campaign)
  }

  /**
   * Overwrites the stored contact with the same id; if no such row exists nothing is written and
   * nothing is inserted in its place.
   */
  public override suspend fun updateContact(contact: ContactEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfContactEntity.handle(_connection, contact)
  }

  public override suspend fun updateGroup(group: GroupEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGroupEntity.handle(_connection, group)
  }

  public override suspend fun updateTemplate(template: SmsTemplateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSmsTemplateEntity.handle(_connection, template)
  }

  /**
   * Rewrites the whole scheduled row; to change only the status, updateScheduledStatus touches the
   * single column instead.
   */
  public override suspend fun updateScheduledSms(scheduledSms: ScheduledSmsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfScheduledSmsEntity.handle(_connection, scheduledSms)
  }

  /**
   * Replaces all campaign columns, including the progress counters, with the entity's values;
   * updateCampaignProgress is the narrower path for counters alone.
   */
  public override suspend fun updateCampaign(campaign: CampaignEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCampaignEntity.handle(_connection, campaign)
  }

  /**
   * Streams every contact sorted by name. createFlow with inTransaction false runs the query on
   * collection and again after each committed change to the contacts table, so the UI list follows
   * inserts, updates and deletes without polling.
   */
  public override fun getAllContacts(): Flow<List<ContactEntity>> {
    // ORDER BY name uses the column's collation; under SQLite's default BINARY collation uppercase
    // sorts before lowercase, so "Zoe" comes before "adam".
    val _sql: String = "SELECT * FROM contacts ORDER BY name ASC"
    // Only "contacts" is in the watched list; if this query ever reads another table, that table
    // must be added here or changes to it will not re-trigger the Flow.
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement whether mapping succeeds or throws, so no prepared
      // statement is left open on the connection.
      try {
        // Each column is looked up by name once before the loop; getColumnIndexOrThrow throws if a
        // name is absent from the result, which surfaces schema mismatches as errors instead of
        // wrong values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // A fresh list per run of the query, so each emission of the Flow is its own list object;
        // an empty table yields an empty list, not null.
        val _result: MutableList<ContactEntity> = mutableListOf()
        // step moves to the next row and returns false after the last, so the loop body runs
        // exactly once per row; with 0 rows it never runs.
        while (_stmt.step()) {
          val _item: ContactEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          // groupId is the one nullable column here: isNull is checked first because getLong on a
          // NULL cell reads a number, and the check keeps "no group" distinct from group 0.
          val _tmpGroupId: Long?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          }
          // groupName, notes and the other text columns are read without a null check, so the
          // entity's non-null String fields rely on the table storing a value in each row.
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Arguments are passed by position, so this order must match ContactEntity's constructor
          // parameters exactly; swapping two String columns here would compile and silently mix
          // the fields.
          _item = ContactEntity(_tmpId,_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpGroupName,_tmpNotes,_tmpCreatedAt)
          _result.add(_item)
        }
        // The lambda's last expression is the list, which createFlow emits as the next value.
        _result
      } finally {
        // Closing here releases the statement before the connection goes back to the pool.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of getAllContacts for code that needs a snapshot rather than a stream, such
   * as building a recipient list before sending.
   */
  public override suspend fun getAllContactsList(): List<ContactEntity> {
    val _sql: String = "SELECT * FROM contacts ORDER BY name ASC"
    // performSuspending with isReadOnly true and inTransaction false lets the read use a reader
    // connection; the result reflects the table at the moment the query runs and is never
    // refreshed.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpGroupId: Long?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          }
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ContactEntity(_tmpId,_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpGroupName,_tmpNotes,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the contacts of one group, re-run whenever the contacts table changes, including
   * changes to rows of other groups.
   */
  public override fun getContactsByGroup(groupId: Long): Flow<List<ContactEntity>> {
    // "groupId = ?" is never true for a NULL groupId in SQL, so contacts with no group never
    // appear here, whatever value is bound.
    val _sql: String = "SELECT * FROM contacts WHERE groupId = ? ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, so the single placeholder is index 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpGroupId: Long?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          }
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ContactEntity(_tmpId,_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpGroupName,_tmpNotes,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot form of getContactsByGroup; a group id that no contact carries returns an empty list.
   */
  public override suspend fun getContactsByGroupList(groupId: Long): List<ContactEntity> {
    val _sql: String = "SELECT * FROM contacts WHERE groupId = ? ORDER BY name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpGroupId: Long?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          }
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ContactEntity(_tmpId,_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpGroupName,_tmpNotes,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams contacts whose name or phone number contains the query text; the Flow re-runs the
   * search after each change to contacts as well as on each new collection.
   */
  public override fun searchContacts(query: String): Flow<List<ContactEntity>> {
    // '%' || ? || '%' builds the pattern inside SQL, so a query of "55" becomes "%55%" and matches
    // any position. An empty query becomes "%%" and matches every row, and any % or _ typed by the
    // user acts as a wildcard. SQLite's LIKE ignores case only for ASCII letters.
    val _sql: String =
        "SELECT * FROM contacts WHERE name LIKE '%' || ? || '%' OR phoneNumber LIKE '%' || ? || '%' ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same query string is bound to both placeholders, first for the name test and then
        // for the phone test; leaving index 2 unbound would make the phone comparison against
        // NULL, which never matches.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpGroupId: Long?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
          }
          val _tmpGroupName: String
          _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ContactEntity(_tmpId,_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpGroupName,_tmpNotes,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the number of contacts, recomputed after each change to the contacts table.
   */
  public override fun getContactsCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM contacts"
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY returns one row even for an empty table, where it holds 0, so
        // the first step normally succeeds.
        if (_stmt.step()) {
          val _tmp: Int
          // The count comes back as a Long and toInt keeps its low 32 bits; a count above
          // Int.MAX_VALUE, such as 3000000000, would come out as -1294967296.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // The value used when the statement produces no row at all.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams all groups in name order, refreshed on every change to the groups table.
   */
  public override fun getAllGroups(): Flow<List<GroupEntity>> {
    val _sql: String = "SELECT * FROM groups ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<GroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Constructor arguments follow the GroupEntity parameter order: id, name, description,
          // colorHex, createdAt.
          _item = GroupEntity(_tmpId,_tmpName,_tmpDescription,_tmpColorHex,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot of all groups for callers that need a single read, with the same name ordering as
   * getAllGroups.
   */
  public override suspend fun getAllGroupsList(): List<GroupEntity> {
    val _sql: String = "SELECT * FROM groups ORDER BY name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<GroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpColorHex: String
          _tmpColorHex = _stmt.getText(_columnIndexOfColorHex)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = GroupEntity(_tmpId,_tmpName,_tmpDescription,_tmpColorHex,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the group count; it does not react to contact changes, since only "groups" is watched.
   */
  public override fun getGroupsCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM groups"
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams every template, whatever its premium flag.
   */
  public override fun getAllTemplates(): Flow<List<SmsTemplateEntity>> {
    // Booleans are stored as 0 and 1, so ordering by isPremiumTemplate ascending lists the free
    // templates first and the premium ones after, each block sorted by title.
    val _sql: String =
        "SELECT * FROM sms_templates ORDER BY isPremiumTemplate ASC, title ASC"
    return createFlow(__db, false, arrayOf("sms_templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsPremiumTemplate: Int = getColumnIndexOrThrow(_stmt,
            "isPremiumTemplate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<SmsTemplateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SmsTemplateEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsPremiumTemplate: Boolean
          val _tmp: Int
          // The flag is read as an integer and any non-zero value means true, so a stored 2 also
          // maps to a premium template.
          _tmp = _stmt.getLong(_columnIndexOfIsPremiumTemplate).toInt()
          _tmpIsPremiumTemplate = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = SmsTemplateEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategory,_tmpIsPremiumTemplate,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the templates the caller may use: free ones always, premium ones only when isPremium
   * is true.
   */
  public override fun getAvailableTemplates(isPremium: Boolean): Flow<List<SmsTemplateEntity>> {
    // With isPremium true the bound 1 makes "? = 1" true for every row, so all templates pass;
    // with false the bound 0 makes it false, leaving only rows where isPremiumTemplate = 0.
    val _sql: String =
        "SELECT * FROM sms_templates WHERE isPremiumTemplate = 0 OR ? = 1 ORDER BY title ASC"
    return createFlow(__db, false, arrayOf("sms_templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite has no boolean type, so the flag is converted to 1 or 0 and bound as a long to
        // match the "? = 1" test.
        val _tmp: Int = if (isPremium) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsPremiumTemplate: Int = getColumnIndexOrThrow(_stmt,
            "isPremiumTemplate")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<SmsTemplateEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SmsTemplateEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsPremiumTemplate: Boolean
          // Named _tmp_1 because _tmp already holds the bound parameter in this lambda.
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPremiumTemplate).toInt()
          _tmpIsPremiumTemplate = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = SmsTemplateEntity(_tmpId,_tmpTitle,_tmpContent,_tmpCategory,_tmpIsPremiumTemplate,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the number of templates, recomputed after each change to sms_templates.
   */
  public override fun getTemplatesCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sms_templates"
    return createFlow(__db, false, arrayOf("sms_templates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams all send records, newest first.
   */
  public override fun getAllLogs(): Flow<List<SmsLogEntity>> {
    // DESC on sentTimestamp puts the largest timestamp at the top; records with equal timestamps
    // come in an order SQL does not fix.
    val _sql: String = "SELECT * FROM sms_logs ORDER BY sentTimestamp DESC"
    return createFlow(__db, false, arrayOf("sms_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfMessageContent: Int = getColumnIndexOrThrow(_stmt, "messageContent")
        val _columnIndexOfSentTimestamp: Int = getColumnIndexOrThrow(_stmt, "sentTimestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _result: MutableList<SmsLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SmsLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpMessageContent: String
          _tmpMessageContent = _stmt.getText(_columnIndexOfMessageContent)
          val _tmpSentTimestamp: Long
          _tmpSentTimestamp = _stmt.getLong(_columnIndexOfSentTimestamp)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpSimSlot: String
          _tmpSimSlot = _stmt.getText(_columnIndexOfSimSlot)
          // errorMessage is nullable, so NULL is kept as null rather than read as text; this lets
          // callers tell "no error recorded" apart from any stored message.
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          // SmsLogEntity takes eight positional values; simSlot is read as text here, unlike
          // scheduled_sms where simSlot is read as an integer.
          _item =
              SmsLogEntity(_tmpId,_tmpRecipientName,_tmpRecipientPhone,_tmpMessageContent,_tmpSentTimestamp,_tmpStatus,_tmpSimSlot,_tmpErrorMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the whole log table, newest first; with many records the full list is held in
   * memory at once.
   */
  public override suspend fun getAllLogsList(): List<SmsLogEntity> {
    val _sql: String = "SELECT * FROM sms_logs ORDER BY sentTimestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfMessageContent: Int = getColumnIndexOrThrow(_stmt, "messageContent")
        val _columnIndexOfSentTimestamp: Int = getColumnIndexOrThrow(_stmt, "sentTimestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _result: MutableList<SmsLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SmsLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpMessageContent: String
          _tmpMessageContent = _stmt.getText(_columnIndexOfMessageContent)
          val _tmpSentTimestamp: Long
          _tmpSentTimestamp = _stmt.getLong(_columnIndexOfSentTimestamp)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpSimSlot: String
          _tmpSimSlot = _stmt.getText(_columnIndexOfSimSlot)
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          _item =
              SmsLogEntity(_tmpId,_tmpRecipientName,_tmpRecipientPhone,_tmpMessageContent,_tmpSentTimestamp,_tmpStatus,_tmpSimSlot,_tmpErrorMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the records whose status equals the given string exactly, newest first.
   */
  public override fun getLogsByStatus(status: String): Flow<List<SmsLogEntity>> {
    val _sql: String =
        "SELECT * FROM sms_logs WHERE status = ? ORDER BY sentTimestamp DESC"
    return createFlow(__db, false, arrayOf("sms_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The status is bound as text, so it must be spelled exactly as stored; getSentLogsCount
        // and getFailedLogsCount use the literals 'SENT' and 'FAILED'.
        _stmt.bindText(_argIndex, status)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfMessageContent: Int = getColumnIndexOrThrow(_stmt, "messageContent")
        val _columnIndexOfSentTimestamp: Int = getColumnIndexOrThrow(_stmt, "sentTimestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _result: MutableList<SmsLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SmsLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpMessageContent: String
          _tmpMessageContent = _stmt.getText(_columnIndexOfMessageContent)
          val _tmpSentTimestamp: Long
          _tmpSentTimestamp = _stmt.getLong(_columnIndexOfSentTimestamp)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpSimSlot: String
          _tmpSimSlot = _stmt.getText(_columnIndexOfSimSlot)
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          _item =
              SmsLogEntity(_tmpId,_tmpRecipientName,_tmpRecipientPhone,_tmpMessageContent,_tmpSentTimestamp,_tmpStatus,_tmpSimSlot,_tmpErrorMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams how many records have status 'SENT'; any record stored with another spelling is not
   * counted.
   */
  public override fun getSentLogsCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sms_logs WHERE status = 'SENT'"
    return createFlow(__db, false, arrayOf("sms_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams how many records have status 'FAILED', recomputed on every sms_logs change.
   */
  public override fun getFailedLogsCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sms_logs WHERE status = 'FAILED'"
    return createFlow(__db, false, arrayOf("sms_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the number of all records regardless of status, so it is at least the sum of the sent
   * and failed counts.
   */
  public override fun getTotalLogsCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sms_logs"
    return createFlow(__db, false, arrayOf("sms_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams every scheduled message ordered by scheduledTime, earliest first, regardless of
   * status.
   */
  public override fun getAllScheduledSms(): Flow<List<ScheduledSmsEntity>> {
    val _sql: String = "SELECT * FROM scheduled_sms ORDER BY scheduledTime ASC"
    return createFlow(__db, false, arrayOf("scheduled_sms")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "targetType")
        val _columnIndexOfTargetName: Int = getColumnIndexOrThrow(_stmt, "targetName")
        val _columnIndexOfMessageTemplate: Int = getColumnIndexOrThrow(_stmt, "messageTemplate")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRecipientCount: Int = getColumnIndexOrThrow(_stmt, "recipientCount")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ScheduledSmsEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledSmsEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTargetName: String
          _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
          val _tmpMessageTemplate: String
          _tmpMessageTemplate = _stmt.getText(_columnIndexOfMessageTemplate)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRecipientCount: Int
          // recipientCount and simSlot are stored as integers and narrowed from Long to Int, with
          // the same 32-bit truncation as the counters above.
          _tmpRecipientCount = _stmt.getLong(_columnIndexOfRecipientCount).toInt()
          val _tmpSimSlot: Int
          _tmpSimSlot = _stmt.getLong(_columnIndexOfSimSlot).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // ScheduledSmsEntity takes nine positional values in this order; a change to its
          // constructor must be mirrored here.
          _item = ScheduledSmsEntity(_tmpId,_tmpTargetType,_tmpTargetName,_tmpMessageTemplate,_tmpScheduledTime,_tmpStatus,_tmpRecipientCount,_tmpSimSlot,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a snapshot of the scheduled messages that are due: status exactly 'PENDING' and
   * scheduledTime not after currentTime, earliest first.
   */
  public override suspend fun getPendingScheduledSms(currentTime: Long): List<ScheduledSmsEntity> {
    // With currentTime bound as 1000, rows scheduled at 900 and 1000 are returned and one at 1001
    // is not; currentTime must use the same unit and epoch as the stored scheduledTime values.
    val _sql: String =
        "SELECT * FROM scheduled_sms WHERE status = 'PENDING' AND scheduledTime <= ? ORDER BY scheduledTime ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The caller's clock value is the only parameter; the status filter is a literal in the
        // SQL.
        _stmt.bindLong(_argIndex, currentTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "targetType")
        val _columnIndexOfTargetName: Int = getColumnIndexOrThrow(_stmt, "targetName")
        val _columnIndexOfMessageTemplate: Int = getColumnIndexOrThrow(_stmt, "messageTemplate")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRecipientCount: Int = getColumnIndexOrThrow(_stmt, "recipientCount")
        val _columnIndexOfSimSlot: Int = getColumnIndexOrThrow(_stmt, "simSlot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ScheduledSmsEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledSmsEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTargetName: String
          _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
          val _tmpMessageTemplate: String
          _tmpMessageTemplate = _stmt.getText(_columnIndexOfMessageTemplate)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRecipientCount: Int
          _tmpRecipientCount = _stmt.getLong(_columnIndexOfRecipientCount).toInt()
          val _tmpSimSlot: Int
          _tmpSimSlot = _stmt.getLong(_columnIndexOfSimSlot).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ScheduledSmsEntity(_tmpId,_tmpTargetType,_tmpTargetName,_tmpMessageTemplate,_tmpScheduledTime,_tmpStatus,_tmpRecipientCount,_tmpSimSlot,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams all campaigns, most recently created first, refreshed on every change to the campaigns
   * table, including progress updates.
   */
  public override fun getAllCampaigns(): Flow<List<CampaignEntity>> {
    val _sql: String = "SELECT * FROM campaigns ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("campaigns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceListName: Int = getColumnIndexOrThrow(_stmt, "sourceListName")
        val _columnIndexOfRecipientsJson: Int = getColumnIndexOrThrow(_stmt, "recipientsJson")
        val _columnIndexOfMessageTemplate: Int = getColumnIndexOrThrow(_stmt, "messageTemplate")
        // Column lookups are done once per query run, not per row, so the loop only does indexed
        // reads.
        val _columnIndexOfSimSubscriptionId: Int = getColumnIndexOrThrow(_stmt,
            "simSubscriptionId")
        val _columnIndexOfSimSlotName: Int = getColumnIndexOrThrow(_stmt, "simSlotName")
        val _columnIndexOfDelaySeconds: Int = getColumnIndexOrThrow(_stmt, "delaySeconds")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfSuccessCount: Int = getColumnIndexOrThrow(_stmt, "successCount")
        val _columnIndexOfFailedCount: Int = getColumnIndexOrThrow(_stmt, "failedCount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CampaignEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CampaignEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceListName: String
          _tmpSourceListName = _stmt.getText(_columnIndexOfSourceListName)
          val _tmpRecipientsJson: String
          _tmpRecipientsJson = _stmt.getText(_columnIndexOfRecipientsJson)
          val _tmpMessageTemplate: String
          _tmpMessageTemplate = _stmt.getText(_columnIndexOfMessageTemplate)
          val _tmpSimSubscriptionId: Int
          // simSubscriptionId and the counters are stored as integers and narrowed to Int; values
          // beyond the Int range would wrap.
          _tmpSimSubscriptionId = _stmt.getLong(_columnIndexOfSimSubscriptionId).toInt()
          val _tmpSimSlotName: String
          _tmpSimSlotName = _stmt.getText(_columnIndexOfSimSlotName)
          val _tmpDelaySeconds: Int
          _tmpDelaySeconds = _stmt.getLong(_columnIndexOfDelaySeconds).toInt()
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpSuccessCount: Int
          _tmpSuccessCount = _stmt.getLong(_columnIndexOfSuccessCount).toInt()
          val _tmpFailedCount: Int
          _tmpFailedCount = _stmt.getLong(_columnIndexOfFailedCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // CampaignEntity takes fifteen positional values; the order here must match its
          // constructor, with createdAt before updatedAt at the end.
          _item = CampaignEntity(_tmpId,_tmpName,_tmpSourceListName,_tmpRecipientsJson,_tmpMessageTemplate,_tmpSimSubscriptionId,_tmpSimSlotName,_tmpDelaySeconds,_tmpTotalCount,_tmpCurrentIndex,_tmpSuccessCount,_tmpFailedCount,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the campaign with the given id, or null when no row has it.
   */
  public override suspend fun getCampaignById(id: Long): CampaignEntity? {
    // LIMIT 1 stops after the first match, and the single step below reads at most one row.
    val _sql: String = "SELECT * FROM campaigns WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceListName: Int = getColumnIndexOrThrow(_stmt, "sourceListName")
        val _columnIndexOfRecipientsJson: Int = getColumnIndexOrThrow(_stmt, "recipientsJson")
        val _columnIndexOfMessageTemplate: Int = getColumnIndexOrThrow(_stmt, "messageTemplate")
        val _columnIndexOfSimSubscriptionId: Int = getColumnIndexOrThrow(_stmt,
            "simSubscriptionId")
        val _columnIndexOfSimSlotName: Int = getColumnIndexOrThrow(_stmt, "simSlotName")
        val _columnIndexOfDelaySeconds: Int = getColumnIndexOrThrow(_stmt, "delaySeconds")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfSuccessCount: Int = getColumnIndexOrThrow(_stmt, "successCount")
        val _columnIndexOfFailedCount: Int = getColumnIndexOrThrow(_stmt, "failedCount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Declared without a value so each branch of the if must assign it exactly once: the
        // mapped entity when a row exists, null otherwise.
        val _result: CampaignEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceListName: String
          _tmpSourceListName = _stmt.getText(_columnIndexOfSourceListName)
          val _tmpRecipientsJson: String
          _tmpRecipientsJson = _stmt.getText(_columnIndexOfRecipientsJson)
          val _tmpMessageTemplate: String
          _tmpMessageTemplate = _stmt.getText(_columnIndexOfMessageTemplate)
          val _tmpSimSubscriptionId: Int
          _tmpSimSubscriptionId = _stmt.getLong(_columnIndexOfSimSubscriptionId).toInt()
          val _tmpSimSlotName: String
          _tmpSimSlotName = _stmt.getText(_columnIndexOfSimSlotName)
          val _tmpDelaySeconds: Int
          _tmpDelaySeconds = _stmt.getLong(_columnIndexOfDelaySeconds).toInt()
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpSuccessCount: Int
          _tmpSuccessCount = _stmt.getLong(_columnIndexOfSuccessCount).toInt()
          val _tmpFailedCount: Int
          _tmpFailedCount = _stmt.getLong(_columnIndexOfFailedCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CampaignEntity(_tmpId,_tmpName,_tmpSourceListName,_tmpRecipientsJson,_tmpMessageTemplate,_tmpSimSubscriptionId,_tmpSimSlotName,_tmpDelaySeconds,_tmpTotalCount,_tmpCurrentIndex,_tmpSuccessCount,_tmpFailedCount,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          // No row matched the id, so the caller gets null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams one campaign by id; the value becomes null when the row is deleted and reappears if a
   * row with that id is inserted again. Any change to any campaign re-runs the query, so
   * collectors may see repeated equal values.
   */
  public override fun getCampaignByIdFlow(id: Long): Flow<CampaignEntity?> {
    val _sql: String = "SELECT * FROM campaigns WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("campaigns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceListName: Int = getColumnIndexOrThrow(_stmt, "sourceListName")
        val _columnIndexOfRecipientsJson: Int = getColumnIndexOrThrow(_stmt, "recipientsJson")
        val _columnIndexOfMessageTemplate: Int = getColumnIndexOrThrow(_stmt, "messageTemplate")
        val _columnIndexOfSimSubscriptionId: Int = getColumnIndexOrThrow(_stmt,
            "simSubscriptionId")
        val _columnIndexOfSimSlotName: Int = getColumnIndexOrThrow(_stmt, "simSlotName")
        val _columnIndexOfDelaySeconds: Int = getColumnIndexOrThrow(_stmt, "delaySeconds")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfSuccessCount: Int = getColumnIndexOrThrow(_stmt, "successCount")
        val _columnIndexOfFailedCount: Int = getColumnIndexOrThrow(_stmt, "failedCount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CampaignEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceListName: String
          _tmpSourceListName = _stmt.getText(_columnIndexOfSourceListName)
          val _tmpRecipientsJson: String
          _tmpRecipientsJson = _stmt.getText(_columnIndexOfRecipientsJson)
          val _tmpMessageTemplate: String
          _tmpMessageTemplate = _stmt.getText(_columnIndexOfMessageTemplate)
          val _tmpSimSubscriptionId: Int
          _tmpSimSubscriptionId = _stmt.getLong(_columnIndexOfSimSubscriptionId).toInt()
          val _tmpSimSlotName: String
          _tmpSimSlotName = _stmt.getText(_columnIndexOfSimSlotName)
          val _tmpDelaySeconds: Int
          _tmpDelaySeconds = _stmt.getLong(_columnIndexOfDelaySeconds).toInt()
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpSuccessCount: Int
          _tmpSuccessCount = _stmt.getLong(_columnIndexOfSuccessCount).toInt()
          val _tmpFailedCount: Int
          _tmpFailedCount = _stmt.getLong(_columnIndexOfFailedCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CampaignEntity(_tmpId,_tmpName,_tmpSourceListName,_tmpRecipientsJson,_tmpMessageTemplate,_tmpSimSubscriptionId,_tmpSimSlotName,_tmpDelaySeconds,_tmpTotalCount,_tmpCurrentIndex,_tmpSuccessCount,_tmpFailedCount,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a campaign whose status is exactly 'RUNNING', or null when none is.
   */
  public override suspend fun getActiveRunningCampaign(): CampaignEntity? {
    // With no ORDER BY, if several campaigns are RUNNING, SQL does not fix which of them LIMIT 1
    // returns.
    val _sql: String = "SELECT * FROM campaigns WHERE status = 'RUNNING' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSourceListName: Int = getColumnIndexOrThrow(_stmt, "sourceListName")
        val _columnIndexOfRecipientsJson: Int = getColumnIndexOrThrow(_stmt, "recipientsJson")
        val _columnIndexOfMessageTemplate: Int = getColumnIndexOrThrow(_stmt, "messageTemplate")
        val _columnIndexOfSimSubscriptionId: Int = getColumnIndexOrThrow(_stmt,
            "simSubscriptionId")
        val _columnIndexOfSimSlotName: Int = getColumnIndexOrThrow(_stmt, "simSlotName")
        val _columnIndexOfDelaySeconds: Int = getColumnIndexOrThrow(_stmt, "delaySeconds")
        val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfSuccessCount: Int = getColumnIndexOrThrow(_stmt, "successCount")
        val _columnIndexOfFailedCount: Int = getColumnIndexOrThrow(_stmt, "failedCount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CampaignEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSourceListName: String
          _tmpSourceListName = _stmt.getText(_columnIndexOfSourceListName)
          val _tmpRecipientsJson: String
          _tmpRecipientsJson = _stmt.getText(_columnIndexOfRecipientsJson)
          val _tmpMessageTemplate: String
          _tmpMessageTemplate = _stmt.getText(_columnIndexOfMessageTemplate)
          val _tmpSimSubscriptionId: Int
          _tmpSimSubscriptionId = _stmt.getLong(_columnIndexOfSimSubscriptionId).toInt()
          val _tmpSimSlotName: String
          _tmpSimSlotName = _stmt.getText(_columnIndexOfSimSlotName)
          val _tmpDelaySeconds: Int
          _tmpDelaySeconds = _stmt.getLong(_columnIndexOfDelaySeconds).toInt()
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount).toInt()
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpSuccessCount: Int
          _tmpSuccessCount = _stmt.getLong(_columnIndexOfSuccessCount).toInt()
          val _tmpFailedCount: Int
          _tmpFailedCount = _stmt.getLong(_columnIndexOfFailedCount).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CampaignEntity(_tmpId,_tmpName,_tmpSourceListName,_tmpRecipientsJson,_tmpMessageTemplate,_tmpSimSubscriptionId,_tmpSimSlotName,_tmpDelaySeconds,_tmpTotalCount,_tmpCurrentIndex,_tmpSuccessCount,_tmpFailedCount,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the settings row with id 1, or null while that row does not exist; it re-emits after
   * every change to app_settings.
   */
  public override fun getSettingsFlow(): Flow<AppSettingsEntity?> {
    // Only the row with id 1 is read, which is why the settings behave as a single record for the
    // app.
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsPremium: Int = getColumnIndexOrThrow(_stmt, "isPremium")
        val _columnIndexOfCurrentUsername: Int = getColumnIndexOrThrow(_stmt, "currentUsername")
        val _columnIndexOfSmsSentCount: Int = getColumnIndexOrThrow(_stmt, "smsSentCount")
        val _columnIndexOfSendDelaySeconds: Int = getColumnIndexOrThrow(_stmt, "sendDelaySeconds")
        val _columnIndexOfDefaultSimIndex: Int = getColumnIndexOrThrow(_stmt, "defaultSimIndex")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfHasCompletedOnboarding: Int = getColumnIndexOrThrow(_stmt,
            "hasCompletedOnboarding")
        val _columnIndexOfIsLoggedIn: Int = getColumnIndexOrThrow(_stmt, "isLoggedIn")
        val _result: AppSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is stored as an integer and narrowed to Int to match the entity field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpIsPremium: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPremium).toInt()
          // isPremium, hasCompletedOnboarding and isLoggedIn are all read as integers, where 0 is
          // false and any other value is true.
          _tmpIsPremium = _tmp != 0
          val _tmpCurrentUsername: String
          _tmpCurrentUsername = _stmt.getText(_columnIndexOfCurrentUsername)
          val _tmpSmsSentCount: Int
          _tmpSmsSentCount = _stmt.getLong(_columnIndexOfSmsSentCount).toInt()
          val _tmpSendDelaySeconds: Int
          _tmpSendDelaySeconds = _stmt.getLong(_columnIndexOfSendDelaySeconds).toInt()
          val _tmpDefaultSimIndex: Int
          _tmpDefaultSimIndex = _stmt.getLong(_columnIndexOfDefaultSimIndex).toInt()
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpHasCompletedOnboarding: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasCompletedOnboarding).toInt()
          _tmpHasCompletedOnboarding = _tmp_1 != 0
          val _tmpIsLoggedIn: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsLoggedIn).toInt()
          _tmpIsLoggedIn = _tmp_2 != 0
          // AppSettingsEntity takes nine positional values in column order as read above.
          _result = AppSettingsEntity(_tmpId,_tmpIsPremium,_tmpCurrentUsername,_tmpSmsSentCount,_tmpSendDelaySeconds,_tmpDefaultSimIndex,_tmpThemeMode,_tmpHasCompletedOnboarding,_tmpIsLoggedIn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of settings row 1; null means no settings have been stored yet, so callers must
   * supply their own defaults in that case.
   */
  public override suspend fun getSettings(): AppSettingsEntity? {
    val _sql: String = "SELECT * FROM app_settings WHERE id = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsPremium: Int = getColumnIndexOrThrow(_stmt, "isPremium")
        val _columnIndexOfCurrentUsername: Int = getColumnIndexOrThrow(_stmt, "currentUsername")
        val _columnIndexOfSmsSentCount: Int = getColumnIndexOrThrow(_stmt, "smsSentCount")
        val _columnIndexOfSendDelaySeconds: Int = getColumnIndexOrThrow(_stmt, "sendDelaySeconds")
        val _columnIndexOfDefaultSimIndex: Int = getColumnIndexOrThrow(_stmt, "defaultSimIndex")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfHasCompletedOnboarding: Int = getColumnIndexOrThrow(_stmt,
            "hasCompletedOnboarding")
        val _columnIndexOfIsLoggedIn: Int = getColumnIndexOrThrow(_stmt, "isLoggedIn")
        val _result: AppSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpIsPremium: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPremium).toInt()
          _tmpIsPremium = _tmp != 0
          val _tmpCurrentUsername: String
          _tmpCurrentUsername = _stmt.getText(_columnIndexOfCurrentUsername)
          val _tmpSmsSentCount: Int
          _tmpSmsSentCount = _stmt.getLong(_columnIndexOfSmsSentCount).toInt()
          val _tmpSendDelaySeconds: Int
          _tmpSendDelaySeconds = _stmt.getLong(_columnIndexOfSendDelaySeconds).toInt()
          val _tmpDefaultSimIndex: Int
          _tmpDefaultSimIndex = _stmt.getLong(_columnIndexOfDefaultSimIndex).toInt()
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpHasCompletedOnboarding: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasCompletedOnboarding).toInt()
          _tmpHasCompletedOnboarding = _tmp_1 != 0
          val _tmpIsLoggedIn: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsLoggedIn).toInt()
          _tmpIsLoggedIn = _tmp_2 != 0
          _result = AppSettingsEntity(_tmpId,_tmpIsPremium,_tmpCurrentUsername,_tmpSmsSentCount,_tmpSendDelaySeconds,_tmpDefaultSimIndex,_tmpThemeMode,_tmpHasCompletedOnboarding,_tmpIsLoggedIn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one activation record by exact username and returns null when none exists.
   */
  public override suspend fun getActivation(username: String): DeviceActivationEntity? {
    val _sql: String = "SELECT * FROM device_activations WHERE username = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The username is bound as text, so the match follows SQLite's comparison for the column:
        // with the default BINARY collation, "Alice" and "alice" are different users.
        _stmt.bindText(_argIndex, username)
        // device_activations has no id column in this result; username is the key the row is found
        // by.
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfActivatedAt: Int = getColumnIndexOrThrow(_stmt, "activatedAt")
        val _result: DeviceActivationEntity?
        if (_stmt.step()) {
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpActivatedAt: Long
          _tmpActivatedAt = _stmt.getLong(_columnIndexOfActivatedAt)
          // The record is returned as stored, with passwordHash and deviceId passed through
          // unchanged.
          _result = DeviceActivationEntity(_tmpUsername,_tmpPasswordHash,_tmpDeviceId,_tmpActivatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of activation rows as a single value rather than a stream.
   */
  public override suspend fun getActivationCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM device_activations"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The Long count is narrowed to Int, as in the other counters.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the contacts table in one write transaction; observers of contacts, including
   * getContactsCount, see the empty state after commit.
   */
  public override suspend fun deleteAllContacts(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM contacts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE produces no rows, so one step executes it and its boolean result is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the interface's own runInTransaction body inside one Room transaction, so DAO writes made
   * inside block commit together or are rolled back together if block throws.
   */
  public override suspend fun runInTransaction(block: suspend () -> Unit): Unit = performInTransactionSuspending(__db) {
    super.runInTransaction(block)
  }

  /**
   * Deletes every send record; the log counters drop to 0 once this commits.
   */
  public override suspend fun deleteAllLogs(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sms_logs"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the one log record with this id; an unknown id deletes nothing and reports nothing.
   */
  public override suspend fun deleteLogById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sms_logs WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets only the status column of one scheduled message, leaving its time and text as they were.
   */
  public override suspend fun updateScheduledStatus(id: Long, status: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE scheduled_sms SET status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      // Placeholders are numbered in the order they appear in the SQL, so the SET value is 1 and
      // the WHERE id is 2; swapping them would compare the id column against the status text.
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes a campaign's progress counters, status and timestamp in one statement, so readers never
   * see the counters from one step paired with the status from another.
   */
  public override suspend fun updateCampaignProgress(
    id: Long,
    currentIndex: Int,
    successCount: Int,
    failedCount: Int,
    status: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE campaigns SET currentIndex = ?, successCount = ?, failedCount = ?, status = ?, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Six placeholders are bound in SQL order: currentIndex, successCount, failedCount, status,
      // updatedAt, then the id from the WHERE clause. A call with (7, 10, 3, 2, "RUNNING", t) sets
      // row 7 to index 10, 3 successes, 2 failures.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, currentIndex.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, successCount.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, failedCount.toLong())
      _argIndex = 4
      _stmt.bindText(_argIndex, status)
      _argIndex = 5
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 6
      _stmt.bindLong(_argIndex, id)
      // An id that matches no campaign updates zero rows and the call still returns normally.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only status and updatedAt, leaving the progress counters intact.
   */
  public override suspend fun updateCampaignStatus(
    id: Long,
    status: String,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE campaigns SET status = ?, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      // The id is the third placeholder because the WHERE clause follows the two SET values.
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes one campaign by id without first reading it, unlike deleteCampaign, which needs an
   * entity.
   */
  public override suspend fun deleteCampaignById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM campaigns WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds count to the stored total in SQL, so the read and the write happen in one statement
   * inside one transaction instead of a separate read and write in Kotlin.
   */
  public override suspend fun incrementSmsCount(count: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE app_settings SET smsSentCount = smsSentCount + ? WHERE id = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Int is widened to Long for binding; widening never changes its value.
      _stmt.bindLong(_argIndex, count.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Static helper on the implementation class that reports which type converters its queries
   * depend on.
   */
  public companion object {
    /**
     * Every column in this class is read with getLong or getText and converted inline, so no
     * converter classes are needed and the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
