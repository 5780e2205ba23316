/*
 * Holds the UI state of the bulk SMS screens and turns user actions into repository, SMS helper
 * and foreground service calls. Database tables reach the UI as StateFlows built with stateIn.
 * Screen, tab, dialog, auth and toast state live in private MutableStateFlows that only this class
 * writes. Most actions launch a coroutine in viewModelScope, call one repository or helper method,
 * then set a toast message. Sending goes two ways: startBulkSms runs the send through
 * SmsSenderHelper in this scope, while launchCampaign stores a CampaignEntity and hands its id to
 * BulkSmsForegroundService, and both first check the non-premium sent count against 20.
 */
package com.example.ui.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppSettingsEntity
import com.example.data.local.CampaignEntity
import com.example.data.local.ContactEntity
import com.example.data.local.GroupEntity
import com.example.data.local.ScheduledSmsEntity
import com.example.data.local.SmsLogEntity
import com.example.data.local.SmsTemplateEntity
import com.example.data.repository.AuthRepository
import com.example.data.repository.AuthResult
import com.example.data.repository.BulkSmsRepository
import com.example.export.ReportExporter
import com.example.sms.BulkSendState
import com.example.sms.BulkSmsForegroundService
import com.example.sms.SimCardInfo
import com.example.sms.SmsSenderHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The repository, auth repository and SMS helper are all passed in through the constructor, and
 * every action below goes through one of them or through BulkSmsForegroundService.
 */
class MainViewModel(
    private val repository: BulkSmsRepository,
    private val authRepository: AuthRepository,
    private val smsHelper: SmsSenderHelper
) : ViewModel() {

    /**
     * Starts as null because stateIn needs a value before the first database emission. With
     * WhileSubscribed(5000) the repository flow is collected only while something subscribes, and
     * it keeps running for 5 s after the last subscriber leaves, so a quick configuration change
     * does not restart it.
     */
    val settings: StateFlow<AppSettingsEntity?> = repository.getSettingsFlow().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    /**
     * Starts as an empty list, so an empty screen can mean either no rows or no emission yet; the
     * other list flows below follow the same pattern.
     */
    val contacts: StateFlow<List<ContactEntity>> = repository.getAllContacts().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    val groups: StateFlow<List<GroupEntity>> = repository.getAllGroups().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    val templates: StateFlow<List<SmsTemplateEntity>> = repository.getAllTemplates().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    val logs: StateFlow<List<SmsLogEntity>> = repository.getAllLogs().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    val scheduledSms: StateFlow<List<ScheduledSmsEntity>> = repository.getAllScheduledSms().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    val campaigns: StateFlow<List<CampaignEntity>> = repository.getAllCampaigns().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /**
     * Taken straight from the service class rather than built with stateIn, so these reflect
     * campaign state owned by BulkSmsForegroundService and read the same from any instance of this
     * ViewModel.
     */
    val runningCampaignId: StateFlow<Long?> = BulkSmsForegroundService.runningCampaignId
    val isServicePaused = BulkSmsForegroundService.isServicePaused

    /**
     * Progress of a send started by startBulkSms is reported by the helper; this class only
     * exposes it.
     */
    val bulkSendState: StateFlow<BulkSendState> = smsHelper.sendState

    // === UI Sub-States ===
    private val _currentTab = MutableStateFlow(AppTab.HOME)
    val currentTab: StateFlow<AppTab> = _currentTab.asStateFlow()

    /**
     * Starts at MAIN; the only writers are checkInitialScreen, completeOnboarding, setScreen,
     * login, logout and switchToDemo.
     */
    private val _screenState = MutableStateFlow(ScreenState.MAIN)
    val screenState: StateFlow<ScreenState> = _screenState.asStateFlow()

    private val _showUpgradeDialog = MutableStateFlow(false)
    val showUpgradeDialog: StateFlow<Boolean> = _showUpgradeDialog.asStateFlow()

    // Auth state
    private val _authError = MutableStateFlow<String?>(null)
    /**
     * A StateFlow ignores a value equal to its current one, so the same error twice in a row
     * reaches collectors once unless clearAuthMessages or login clears it first.
     */
    val authError: StateFlow<String?> = _authError.asStateFlow()

    private val _authSuccess = MutableStateFlow<String?>(null)
    val authSuccess: StateFlow<String?> = _authSuccess.asStateFlow()

    // Sim Cards
    private val _availableSims = MutableStateFlow<List<SimCardInfo>>(emptyList())
    val availableSims: StateFlow<List<SimCardInfo>> = _availableSims.asStateFlow()

    // Toast notifications
    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * Because StateFlow drops equal values, the same message set twice in a row shows only once
     * unless clearToast runs between the two.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    init {
        refreshSimCards()
        // checkInitialScreen runs asynchronously, so the MAIN default is visible until settings
        // load. Until a settings row exists (a fresh install seeds it in the background), the
        // screen stays on MAIN.
        checkInitialScreen()
    }

    /**
     * Takes the first non-null settings row and then stops collecting, so later changes to the row
     * do not move the screen. Onboarding is checked before login, so a row with
     * hasCompletedOnboarding false opens ONBOARDING even when isLoggedIn is true.
     */
    private fun checkInitialScreen() {
        viewModelScope.launch {
            val settingsRec = repository.getSettingsFlow().filterNotNull().first()
            if (!settingsRec.hasCompletedOnboarding) {
                _screenState.value = ScreenState.ONBOARDING
            } else if (!settingsRec.isLoggedIn) {
                _screenState.value = ScreenState.LOGIN
            } else {
                _screenState.value = ScreenState.MAIN
            }
        }
    }

    fun completeOnboarding() {
        viewModelScope.launch {
            // When no settings row exists yet, a default AppSettingsEntity is the base for the
            // copy, so only hasCompletedOnboarding differs from the defaults.
            val currentSettings = repository.getSettings() ?: AppSettingsEntity()
            repository.updateSettings(currentSettings.copy(hasCompletedOnboarding = true))
            // Moves straight to MAIN without the isLoggedIn check that checkInitialScreen makes.
            _screenState.value = ScreenState.MAIN
        }
    }

    fun setTab(tab: AppTab) {
        _currentTab.value = tab
    }

    fun setScreen(screen: ScreenState) {
        _screenState.value = screen
    }

    fun refreshSimCards() {
        // Runs synchronously from init, so the list is filled before any send. startBulkSms looks
        // up the SIM label in this list, so a SIM that appears later needs this call first.
        _availableSims.value = smsHelper.getAvailableSims()
    }

    fun clearToast() {
        _toastMessage.value = null
    }

    fun clearAuthMessages() {
        _authError.value = null
        _authSuccess.value = null
    }

    // === Auth Repository wrapper functions ===
    fun login(usernameInput: String, passwordInput: String) {
        viewModelScope.launch {
            // Both messages are cleared before the attempt, so text from an earlier attempt does
            // not stay on screen while this one runs.
            _authError.value = null
            _authSuccess.value = null
            when (val result = authRepository.attemptLogin(usernameInput, passwordInput)) {
                is AuthResult.Success -> {
                    _authSuccess.value = result.message
                    // Only a success changes the screen; an error leaves the user where they are.
                    _screenState.value = ScreenState.MAIN
                }
                is AuthResult.Error -> {
                    _authError.value = result.message
                }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The screen switches to LOGIN only after logout returns, so the order of the two
            // steps holds.
            authRepository.logout()
            _screenState.value = ScreenState.LOGIN
        }
    }

    fun switchToDemo() {
        viewModelScope.launch {
            authRepository.switchToDemo()
            _screenState.value = ScreenState.MAIN
        }
    }

    fun dismissUpgradeDialog() {
        _showUpgradeDialog.value = false
    }

    fun showUpgrade() {
        _showUpgradeDialog.value = true
    }

    // === Contact CRUD Actions ===
    fun addContact(name: String, phone: String, groupName: String, notes: String) {
        viewModelScope.launch {
            // All four fields are trimmed before saving; nothing here rejects an empty name or
            // phone.
            val contact = ContactEntity(name = name.trim(), phoneNumber = phone.trim(), groupName = groupName.trim(), notes = notes.trim())
            repository.addContact(contact)
            _toastMessage.value = "Contact added successfully"
        }
    }

    fun updateContact(contact: ContactEntity) {
        viewModelScope.launch {
            repository.updateContact(contact)
            _toastMessage.value = "Contact updated"
        }
    }

    fun deleteContact(contact: ContactEntity) {
        viewModelScope.launch {
            repository.deleteContact(contact)
            _toastMessage.value = "Contact deleted"
        }
    }

    fun deleteAllContacts() {
        viewModelScope.launch {
            repository.deleteAllContacts()
            _toastMessage.value = "All contacts deleted"
        }
    }

    fun importDeviceContacts(context: Context) {
        viewModelScope.launch {
            // A count of zero or less picks the second message; the three import methods below
            // pick their toast the same way.
            val count = repository.importFromDeviceContacts(context)
            if (count > 0) {
                _toastMessage.value = "Imported $count contacts from phone!"
            } else {
                _toastMessage.value = "No new contacts found to import"
            }
        }
    }

    /**
     * groupName defaults to CSV Import and is handed to the repository together with the raw
     * content.
     */
    fun importCsv(csvContent: String, groupName: String = "CSV Import") {
        viewModelScope.launch {
            val count = repository.importFromCsv(csvContent, groupName)
            if (count > 0) {
                _toastMessage.value = "Imported $count contacts!"
            } else {
                _toastMessage.value = "No valid phone numbers found"
            }
        }
    }

    fun importRawText(rawText: String, groupName: String = "Manual Paste") {
        viewModelScope.launch {
            val count = repository.importFromRawText(rawText, groupName)
            if (count > 0) {
                _toastMessage.value = "Successfully imported $count numbers!"
            } else {
                _toastMessage.value = "No valid phone numbers recognized"
            }
        }
    }

    fun importFromFileUri(context: Context, uri: Uri, groupName: String = "File Import") {
        viewModelScope.launch {
            val count = repository.importFromUri(context, uri, groupName)
            if (count > 0) {
                _toastMessage.value = "Imported $count contacts from file!"
            } else {
                _toastMessage.value = "Failed to parse contacts from file"
            }
        }
    }

    // === Group CRUD Actions ===
    fun addGroup(name: String, description: String, colorHex: String = "#2563EB") {
        viewModelScope.launch {
            // Name and description are trimmed, while colorHex is stored as given and defaults to
            // #2563EB.
            repository.addGroup(GroupEntity(name = name.trim(), description = description.trim(), colorHex = colorHex))
            _toastMessage.value = "Group created"
        }
    }

    fun deleteGroup(group: GroupEntity) {
        viewModelScope.launch {
            repository.deleteGroup(group)
            _toastMessage.value = "Group removed"
        }
    }

    // === Template CRUD Actions ===
    fun addTemplate(title: String, content: String, category: String) {
        viewModelScope.launch {
            // This reads the cached StateFlow, not the repository. Before the first emission, or
            // after 5 s with no collectors, the value is null, so the template is saved with
            // isPremium false.
            val currentSettings = settings.value
            // A template saved while the settings say premium is stored with isPremiumTemplate
            // true.
            val isPremium = currentSettings?.isPremium ?: false
            repository.addTemplate(
                SmsTemplateEntity(
                    title = title.trim(),
                    content = content.trim(),
                    category = category.trim(),
                    isPremiumTemplate = isPremium
                )
            )
            _toastMessage.value = "Template saved"
        }
    }

    fun deleteTemplate(template: SmsTemplateEntity) {
        viewModelScope.launch {
            repository.deleteTemplate(template)
            _toastMessage.value = "Template deleted"
        }
    }

    // === SMS engine control functions ===
    fun startBulkSms(
        recipients: List<Pair<String, String>>,
        messageTemplate: String,
        subscriptionId: Int
    ) {
        viewModelScope.launch {
            // Settings are read fresh from the repository here, not from the settings StateFlow,
            // so the sent count is current even when no UI collects settings.
            val currentSettings = repository.getSettings() ?: AppSettingsEntity()
            // This runs before the empty-recipient check, so a non-premium user at 20 or more sees
            // the upgrade dialog even with no recipients selected.
            if (!currentSettings.isPremium && currentSettings.smsSentCount >= 20) {
                _showUpgradeDialog.value = true
                return@launch
            }

            if (recipients.isEmpty()) {
                _toastMessage.value = "No recipients selected"
                return@launch
            }

            // If the id is not in availableSims, for example when the list is empty, the log label
            // falls back to SIM 1, while subscriptionId is still passed to the send unchanged.
            val sim = _availableSims.value.find { it.subscriptionId == subscriptionId }
            val simDisplay = sim?.displayName ?: "SIM 1"
            val delaySeconds = currentSettings.sendDelaySeconds

            // SMS Counter / Paywall trigger enforcement
            val actualRecipients = if (!currentSettings.isPremium) {
                // This is always at least 1, since counts of 20 or more already returned above.
                // Example: smsSentCount 17 with 5 recipients gives canSendNow 3, a toast saying
                // next 3 of 5, and only the first 3 recipients sent.
                val canSendNow = 20 - currentSettings.smsSentCount
                if (recipients.size > canSendNow) {
                    _toastMessage.value = "Demo limit: sending next $canSendNow of ${recipients.size} SMS"
                    recipients.take(canSendNow)
                } else {
                    recipients
                }
            } else {
                recipients
            }

            // Each send result is logged with the chosen SIM label, and each success raises the sent count
            smsHelper.executeBulkSend(
                actualRecipients,
                messageTemplate,
                subscriptionId,
                delaySeconds,
                BulkSmsLogAction(repository, simDisplay)::invoke
            )

            // Check if we just reached the limit
            val updatedSettings = repository.getSettings()
            // Settings are read again rather than reusing currentSettings, whose count was taken
            // before the send. For example, 17 plus 3 successful sends gives 20, and the dialog
            // opens right away.
            if (updatedSettings != null && !updatedSettings.isPremium && updatedSettings.smsSentCount >= 20) {
                _showUpgradeDialog.value = true
            }
        }
    }

    /**
     * These four forward straight to SmsSenderHelper, and no state is kept in this class for them.
     */
    fun pauseBulkSend() = smsHelper.pause()
    fun resumeBulkSend() = smsHelper.resume()
    fun cancelBulkSend() = smsHelper.cancel()
    fun resetBulkSend() = smsHelper.resetState()

    // === Scheduled SMS CRUD Actions ===
    fun scheduleSms(targetType: String, targetName: String, messageTemplate: String, scheduledTime: Long, recipientCount: Int, simSlot: Int) {
        viewModelScope.launch {
            // recipientCount and simSlot are stored as passed; nothing here checks them against
            // the target or the SIM list.
            repository.addScheduledSms(
                ScheduledSmsEntity(
                    targetType = targetType,
                    targetName = targetName,
                    messageTemplate = messageTemplate,
                    scheduledTime = scheduledTime,
                    recipientCount = recipientCount,
                    simSlot = simSlot
                )
            )
            _toastMessage.value = "SMS scheduled successfully"
        }
    }

    fun deleteScheduledSms(sms: ScheduledSmsEntity) {
        viewModelScope.launch {
            repository.deleteScheduledSms(sms)
            _toastMessage.value = "Scheduled SMS cancelled"
        }
    }

    // === Background Campaign Foreground Service Actions ===
    fun launchCampaign(
        campaignName: String,
        sourceListName: String,
        recipients: List<Pair<String, String>>,
        messageTemplate: String,
        subscriptionId: Int,
        simSlotName: String,
        delaySeconds: Int,
        context: Context
    ) {
        viewModelScope.launch {
            val currentSettings = repository.getSettings() ?: AppSettingsEntity()
            // Same threshold check as startBulkSms, made before anything is stored or any service
            // is started.
            if (!currentSettings.isPremium && currentSettings.smsSentCount >= 20) {
                _showUpgradeDialog.value = true
                return@launch
            }

            if (recipients.isEmpty()) {
                _toastMessage.value = "No recipients in campaign"
                return@launch
            }

            // Serialize recipients into JSON String array for persistence
            val jsonRecipients = JSONArray()
            // Each pair becomes one object with name from first and phone from second, e.g. ("Bo",
            // "0100") becomes [{"name":"Bo","phone":"0100"}].
            recipients.forEach { pair ->
                val contactObj = JSONObject()
                contactObj.put("name", pair.first)
                contactObj.put("phone", pair.second)
                jsonRecipients.put(contactObj)
            }

            // A blank name becomes Campaign plus the last four digits of the epoch millis, e.g. a
            // time ending in 01234 gives Campaign 1234. totalCount is the full list size, and
            // status is RUNNING before the service starts.
            val entity = CampaignEntity(
                name = campaignName.ifBlank { "Campaign ${System.currentTimeMillis() % 10000}" },
                sourceListName = sourceListName,
                recipientsJson = jsonRecipients.toString(),
                messageTemplate = messageTemplate,
                simSubscriptionId = subscriptionId,
                simSlotName = simSlotName,
                delaySeconds = delaySeconds,
                totalCount = recipients.size,
                status = "RUNNING"
            )

            // The id returned here is the only thing the service receives, so the campaign has to
            // be stored before startCampaign runs.
            val insertedId = repository.createCampaign(entity)

            // Launch the Foreground Worker Service in the background
            BulkSmsForegroundService.startCampaign(context, insertedId)
            // The toast shows campaignName as passed, not the fallback name stored in the entity.
            _toastMessage.value = "Campaign '${campaignName}' started in background!"
        }
    }

    fun pauseCampaign(context: Context) {
        // Runs without a coroutine, and no campaign status is written here; the service call is
        // the only change.
        BulkSmsForegroundService.pauseCampaign(context)
        _toastMessage.value = "Campaign paused"
    }

    fun resumeCampaign(campaignId: Long, context: Context) {
        viewModelScope.launch {
            // The status is written as RUNNING in the database before the service is started with
            // the same id.
            repository.updateCampaignStatus(campaignId, "RUNNING")
            BulkSmsForegroundService.startCampaign(context, campaignId)
            _toastMessage.value = "Campaign resumed in background"
        }
    }

    fun stopCampaign(context: Context) {
        // No campaign id is passed, so this acts on whatever the service is currently running.
        BulkSmsForegroundService.stopCampaign(context)
        _toastMessage.value = "Campaign stopped"
    }

    fun deleteCampaign(campaignId: Long) {
        viewModelScope.launch {
            repository.deleteCampaign(campaignId)
            _toastMessage.value = "Campaign deleted"
        }
    }

    // === Logs actions ===
    fun deleteLog(id: Long) {
        viewModelScope.launch {
            repository.deleteLog(id)
            _toastMessage.value = "Log deleted"
        }
    }

    fun clearAllLogs() {
        viewModelScope.launch {
            repository.clearAllLogs()
            _toastMessage.value = "All logs cleared"
        }
    }

    suspend fun getExportCsvIntent(context: Context, specificLogs: List<SmsLogEntity>? = null, reportTitle: String = "Bulk SMS Campaign Logs"): Intent? {
        // A null list loads every log from the repository, but an empty list is exported as it is
        // and does not fall back.
        val logs = specificLogs ?: repository.getAllLogsList()
        return ReportExporter.exportLogsToCsv(context, logs, reportTitle)
    }

    suspend fun getExportPdfIntent(context: Context, specificLogs: List<SmsLogEntity>? = null, reportTitle: String = "BULK SMS DISPATCH REPORT", filterSubtitle: String = ""): Intent? {
        // Same fallback as the CSV export; filterSubtitle defaults to an empty string and is
        // passed through to the PDF export.
        val logs = specificLogs ?: repository.getAllLogsList()
        return ReportExporter.exportLogsToPdf(context, logs, reportTitle, filterSubtitle)
    }

    // === Settings Actions ===
    fun updateSendDelay(seconds: Int) {
        viewModelScope.launch {
            // Read-modify-write: the current row, or a default entity if none exists, is copied
            // with only sendDelaySeconds changed. The value is stored without a range check, and
            // startBulkSms reads it as the delay.
            val currentSettings = repository.getSettings() ?: AppSettingsEntity()
            repository.updateSettings(currentSettings.copy(sendDelaySeconds = seconds))
        }
    }

    fun updateDefaultSim(simIndex: Int) {
        viewModelScope.launch {
            // Same read-modify-write as updateSendDelay, changing only defaultSimIndex.
            val currentSettings = repository.getSettings() ?: AppSettingsEntity()
            repository.updateSettings(currentSettings.copy(defaultSimIndex = simIndex))
        }
    }

    fun updateTheme(themeMode: String) {
        viewModelScope.launch {
            val currentSettings = repository.getSettings() ?: AppSettingsEntity()
            // Same read-modify-write again, changing only themeMode, which is stored as the string
            // given.
            repository.updateSettings(currentSettings.copy(themeMode = themeMode))
        }
    }

    /**
     * Both delegate to the repository unchanged. Because they are suspend functions, the caller
     * supplies the coroutine, unlike the launch-based actions above.
     */
    suspend fun exportBackupJson(): String = repository.exportDatabaseBackup()
    suspend fun restoreBackupJson(jsonString: String): Boolean = repository.restoreDatabaseBackup(jsonString)
}
