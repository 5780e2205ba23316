/*
 * Composes a bulk SMS. The user picks a recipient source, writes a message and chooses a SIM, then
 * sends now, starts a named background campaign or schedules the send. The recipient list is
 * recomputed from the chosen source on every recomposition. Sending now and campaigns receive that
 * list, while scheduling passes only its size. Both Send now and Run in background are gated by
 * the SEND_SMS permission through rememberWithPermission. Below the form, a card follows the view
 * model's bulk send state, followed by rows for background campaigns and scheduled entries with
 * their own controls.
 */
package com.example.ui.screens

import android.Manifest
import android.telephony.SubscriptionManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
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
import com.example.data.local.CampaignEntity
import com.example.sms.BulkSendState
import com.example.ui.viewmodel.MainViewModel
import com.example.util.PhoneNumberHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One pattern both formats the suggested schedule time and parses the user's text back, so the
 * prompt and the parser always agree.
 */
private const val SCHEDULE_FORMAT = "yyyy-MM-dd HH:mm"

/**
 * Every RecipientTarget entry needs a label here, because the chips and targetName use getValue,
 * which throws on a missing key.
 */
private val targetLabels = mapOf(
    RecipientTarget.ALL to "All contacts",
    RecipientTarget.GROUPS_MULTI to "Groups",
    RecipientTarget.FILE_ATTACHMENT to "File",
    RecipientTarget.MANUAL_NUMBERS to "Numbers"
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SendScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val contacts by viewModel.contacts.collectAsState()
    val groups by viewModel.groups.collectAsState()
    val templates by viewModel.templates.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val sims by viewModel.availableSims.collectAsState()
    val sendState by viewModel.bulkSendState.collectAsState()
    val campaigns by viewModel.campaigns.collectAsState()
    val scheduled by viewModel.scheduledSms.collectAsState()

    // Form state uses remember, not rememberSaveable, so typed input and selections are lost when
    // the activity is recreated.
    var target by remember { mutableStateOf(RecipientTarget.ALL) }
    var selectedGroups by remember { mutableStateOf(setOf<String>()) }
    var fileText by remember { mutableStateOf("") }
    var manualText by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // Null means the user has not tapped a SIM chip, so the saved default SIM applies.
    var chosenSim by remember { mutableStateOf<Int?>(null) }
    var showTemplates by remember { mutableStateOf(false) }
    var showCampaign by remember { mutableStateOf(false) }
    var showSchedule by remember { mutableStateOf(false) }
    val scheduleFormat = remember { SimpleDateFormat(SCHEDULE_FORMAT, Locale.getDefault()) }

    // Each pair is name to phone. For file or typed text, PhoneNumberHelper.parseRawText decides
    // which lines become recipients.
    val recipients: List<Pair<String, String>> = when (target) {
        RecipientTarget.ALL -> contacts.map { it.name to it.phoneNumber }
        // A contact is included only when its group name is in the selected set, so with no group
        // selected the list is empty.
        RecipientTarget.GROUPS_MULTI -> contacts.filter { it.groupName in selectedGroups }.map { it.name to it.phoneNumber }
        RecipientTarget.FILE_ATTACHMENT -> PhoneNumberHelper.parseRawText(fileText).map { it.name to it.phone }
        RecipientTarget.MANUAL_NUMBERS -> PhoneNumberHelper.parseRawText(manualText).map { it.name to it.phone }
    }
    // This label is stored with campaigns and schedules. For groups it is the selected names
    // sorted and comma-joined, for example "Family, Work", and it is empty when none are selected.
    val targetName = when (target) {
        RecipientTarget.GROUPS_MULTI -> selectedGroups.sorted().joinToString(", ")
        else -> targetLabels.getValue(target)
    }
    // The SIM index falls back from the user's pick to the saved default, then to 0, and any
    // out-of-range value also becomes 0. With no SIMs, indices is empty, simIndex is 0 and sim is
    // null.
    val simIndex = (chosenSim ?: settings?.defaultSimIndex ?: 0).takeIf { it in sims.indices } ?: 0
    val sim = sims.getOrNull(simIndex)
    val premiumAccount = settings?.isPremium == true

    // The picked file is read whole and stored as text; recipients are parsed from it at the next
    // recomposition. A cancelled pick gives a null uri and keeps the previous text.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            fileText = context.contentResolver.openInputStream(it)?.bufferedReader()?.use { r -> r.readText() }.orEmpty()
        }
    }
    // Without any SIM, SubscriptionManager.INVALID_SUBSCRIPTION_ID is what the view model
    // receives.
    val sendNow = rememberWithPermission(Manifest.permission.SEND_SMS) {
        viewModel.startBulkSms(recipients, message, sim?.subscriptionId ?: SubscriptionManager.INVALID_SUBSCRIPTION_ID)
    }
    // The permission is checked before the campaign dialog opens, not when Start is pressed.
    val runInBackground = rememberWithPermission(Manifest.permission.SEND_SMS) { showCampaign = true }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        SectionTitle("Recipients")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RecipientTarget.entries.forEach { t ->
                FilterChip(selected = target == t, onClick = { target = t }, label = { Text(targetLabels.getValue(t)) })
            }
        }
        // Only the input for the active target is shown; the others keep their values when the
        // user switches targets.
        when (target) {
            RecipientTarget.ALL -> {}
            RecipientTarget.GROUPS_MULTI -> FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                groups.forEach { g ->
                    val on = g.name in selectedGroups
                    // Tapping a chip toggles that group name in the selected set.
                    FilterChip(
                        selected = on,
                        onClick = { selectedGroups = if (on) selectedGroups - g.name else selectedGroups + g.name },
                        label = { Text(g.name) }
                    )
                }
            }
            RecipientTarget.FILE_ATTACHMENT -> OutlinedButton(onClick = { filePicker.launch(TEXT_FILE_TYPES) }) {
                Text("Pick a .csv or .txt file")
            }
            RecipientTarget.MANUAL_NUMBERS -> OutlinedTextField(
                value = manualText,
                onValueChange = { manualText = it },
                label = { Text("Numbers, one per line") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The count reflects the built list, so for file and typed input it shows what the parser
        // accepted, not the number of lines.
        Text("${recipients.size} recipients")

        SectionTitle("Message")
        OutlinedTextField(
            value = message,
            onValueChange = { message = it },
            label = { Text("Message text ({name}, {phone})") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedButton(onClick = { showTemplates = true }) { Text("Use a template") }

        SectionTitle("SIM")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A tap records only the index. The highlight follows simIndex, which falls back to 0
            // if the list of SIMs later shrinks below the stored index.
            sims.forEachIndexed { i, s ->
                FilterChip(selected = i == simIndex, onClick = { chosenSim = i }, label = { Text(s.displayName) })
            }
            TextButton(onClick = viewModel::refreshSimCards) { Text("Refresh SIMs") }
        }

        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = sendNow) { Text("Send now") }
            OutlinedButton(onClick = runInBackground) { Text("Run in background") }
            OutlinedButton(onClick = { showSchedule = true }) { Text("Schedule") }
        }

        // Shows the immediate send's progress from the view model state, separately from
        // background campaigns.
        BulkSendCard(sendState, viewModel)

        SectionTitle("Background campaigns")
        val runningId by viewModel.runningCampaignId.collectAsState()
        val servicePaused by viewModel.isServicePaused.collectAsState()
        if (campaigns.isEmpty()) Text("No campaigns yet")
        // Only the campaign whose id equals the view model's running id is marked as running.
        campaigns.forEach { c -> CampaignRow(c, c.id == runningId, servicePaused, viewModel) }

        SectionTitle("Scheduled")
        if (scheduled.isEmpty()) Text("Nothing scheduled")
        scheduled.forEach { s ->
            ListItem(
                headlineContent = { Text("${s.targetName}: ${scheduleFormat.format(Date(s.scheduledTime))}") },
                supportingContent = { Text("${s.recipientCount} recipients · ${s.status} · ${s.messageTemplate}") },
                trailingContent = { TextButton(onClick = { viewModel.deleteScheduledSms(s) }) { Text("Cancel") } }
            )
        }
    }

    if (showTemplates) {
        AlertDialog(
            onDismissRequest = { showTemplates = false },
            title = { Text("Templates") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The lock rule is the same one the templates screen uses, so a demo account
                    // cannot pick premium text here either.
                    templates.forEach { t ->
                        val locked = t.isLockedFor(premiumAccount)
                        ListItem(
                            headlineContent = { Text(if (locked) "${t.title} (locked)" else t.title) },
                            supportingContent = { Text(t.category) },
                            modifier = Modifier.clickable {
                                // A locked template opens the upgrade prompt; otherwise its
                                // content replaces the whole message. Either tap closes the
                                // dialog.
                                if (locked) viewModel.showUpgrade() else message = t.content
                                showTemplates = false
                            }
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showTemplates = false }) { Text("Close") } }
        )
    }
    // Uses the same fallbacks as elsewhere: "SIM 1" as the display name when no SIM exists, and a
    // 2 second delay while settings are not loaded. The destructured name is the form's only
    // field.
    if (showCampaign) {
        TextFieldsForm(
            title = "Run in background",
            labels = listOf("Campaign name"),
            confirmLabel = "Start",
            onConfirm = { (name) ->
                viewModel.launchCampaign(
                    name, targetName, recipients, message, sim?.subscriptionId ?: SubscriptionManager.INVALID_SUBSCRIPTION_ID,
                    sim?.displayName ?: "SIM 1", settings?.sendDelaySeconds ?: 2, context
                )
                showCampaign = false
            },
            onDismiss = { showCampaign = false }
        )
    }
    // The form starts with the time one hour ahead: 60 * 60 * 1000 ms added to now. Unparseable
    // text makes parse throw, and runCatching turns that into a null time.
    if (showSchedule) {
        TextFieldsForm(
            title = "Schedule",
            labels = listOf("Date and time ($SCHEDULE_FORMAT)"),
            initial = listOf(scheduleFormat.format(Date(System.currentTimeMillis() + 60 * 60 * 1000L))),
            confirmLabel = "Schedule",
            onConfirm = { (text) ->
                val time = runCatching { scheduleFormat.parse(text.trim())?.time }.getOrNull()
                if (time == null) {
                    // On bad input the dialog stays open so the text can be corrected.
                    Toast.makeText(context, "Enter the time as $SCHEDULE_FORMAT", Toast.LENGTH_SHORT).show()
                } else {
                    // Only the target's enum name, its label, the message, the time and the
                    // recipient count are passed, not the recipients themselves, together with the
                    // SIM slot index rather than a subscription id (slot 0 without a SIM).
                    viewModel.scheduleSms(target.name, targetName, message, time, recipients.size, sim?.simSlotIndex ?: 0)
                    showSchedule = false
                }
            },
            onDismiss = { showSchedule = false }
        )
    }
}

/**
 * Shows nothing while idle. During a send it shows live progress with pause or resume and cancel.
 * When finished it shows a summary whose Done button asks the view model to reset the state.
 */
@Composable
private fun BulkSendCard(state: BulkSendState, viewModel: MainViewModel) {
    when (state) {
        BulkSendState.Idle -> {}
        is BulkSendState.InProgress -> Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The stored currentIndex is shown directly as the position, for example "Sending
                // 3 of 10".
                Text(if (state.isPaused) "Paused" else "Sending ${state.currentIndex} of ${state.totalRecipients}")
                Text("${state.currentRecipientName} (${state.currentRecipientPhone})")
                Text("Sent ${state.successCount} · Failed ${state.failedCount}")
                // Progress is currentIndex divided by totalRecipients, so 3 of 10 fills 30 percent
                // of the bar.
                LinearProgressIndicator(
                    progress = { state.currentIndex.toFloat() / state.totalRecipients },
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only one of Pause or Resume is offered, depending on the paused flag.
                    if (state.isPaused) {
                        Button(onClick = { viewModel.resumeBulkSend() }) { Text("Resume") }
                    } else {
                        Button(onClick = { viewModel.pauseBulkSend() }) { Text("Pause") }
                    }
                    OutlinedButton(onClick = { viewModel.cancelBulkSend() }) { Text("Cancel") }
                }
            }
        }
        is BulkSendState.Completed -> Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(if (state.cancelled) "Sending cancelled" else "Sending completed")
                Text("Processed ${state.totalSent}: ${state.successCount} sent, ${state.failedCount} failed")
                Button(onClick = { viewModel.resetBulkSend() }) { Text("Done") }
            }
        }
    }
}

/**
 * Each campaign card shows counts and progress. Its buttons depend on whether the campaign is the
 * running one, on the service pause flag and on the stored status string.
 */
@Composable
private fun CampaignRow(campaign: CampaignEntity, running: Boolean, servicePaused: Boolean, viewModel: MainViewModel) {
    val context = LocalContext.current
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("${campaign.name} · ${campaign.status}")
            Text("${campaign.currentIndex} of ${campaign.totalCount} · ${campaign.successCount} sent, ${campaign.failedCount} failed")
            // A campaign with a total of zero shows empty progress instead of dividing by zero.
            LinearProgressIndicator(
                progress = { if (campaign.totalCount == 0) 0f else campaign.currentIndex.toFloat() / campaign.totalCount },
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pause appears only for the running campaign while the service is not paused.
                // Otherwise Resume appears for any campaign whose status is not COMPLETED,
                // including a running campaign that is paused.
                if (running && !servicePaused) {
                    OutlinedButton(onClick = { viewModel.pauseCampaign(context) }) { Text("Pause") }
                } else if (campaign.status != "COMPLETED") {
                    OutlinedButton(onClick = { viewModel.resumeCampaign(campaign.id, context) }) { Text("Resume") }
                }
                // The running campaign can be stopped but not deleted; every other campaign offers
                // Delete instead.
                if (running) {
                    OutlinedButton(onClick = { viewModel.stopCampaign(context) }) { Text("Stop") }
                } else {
                    TextButton(onClick = { viewModel.deleteCampaign(campaign.id) }) { Text("Delete") }
                }
            }
        }
    }
}
