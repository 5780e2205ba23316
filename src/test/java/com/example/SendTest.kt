/*
 * Robolectric tests that drive MainViewModel's bulk and scheduled SMS paths and check the results
 * through the repository's logs and settings and through the shadow SmsManager. Each test instance
 * builds its own app as a returning user with a zero send delay, gives it one SIM, and then has
 * the view model load that SIM. Sending finishes off the test thread, so each assertion first
 * calls waitUntil, which runs the main looper until the expected state or log count appears.
 */
package com.example

import android.os.Looper
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import com.example.data.local.SmsLogEntity
import com.example.sms.BulkSendState
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** Gives the phone one active SIM, subscription 1 in slot 0, named "SIM A". */
fun BulkSmsApp.giveSim() = shadowOf(getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
    SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM A").setCarrierName("Carrier")
        .buildSubscriptionInfo()
)

/**
 * Blocks on the repository to read every stored log row, both sent and failed, so tests can count
 * attempts and check their statuses.
 */
fun BulkSmsApp.logs(): List<SmsLogEntity> = runBlocking { repository.getAllLogsList() }
/**
 * Reads only the SmsManager for subscription 1, the one giveSim registers, so a send made through
 * any other manager does not show here.
 */
fun BulkSmsApp.lastSms() = shadowOf(getSystemService(SmsManager::class.java).createForSubscriptionId(1)).lastSentTextMessageParams
/**
 * The !! throws if no settings row is stored.
 */
fun BulkSmsApp.sentCount() = runBlocking { repository.getSettings()!!.smsSentCount }

/**
 * Cy is last, so after a full send in list order, lastSms should show Cy's number.
 */
val recipients = listOf("Ann" to "+15550000001", "Bob" to "+15550000002", "Cy" to "+15550000003")

/** Sending now: bulk send, its controls, the demo limit and the failure path. */
@RunWith(RobolectricTestRunner::class)
class SendTest {
    private val app = returningUser().apply { giveSim() }
    // refreshSimCards must run after giveSim, or the view model's SIM list would lack subscription
    // 1.
    private val vm = app.viewModel().apply { refreshSimCards() }

    private fun completed(): BulkSendState.Completed {
        // If Completed never arrives, waitUntil fails the test after its timeout instead of
        // hanging.
        waitUntil { vm.bulkSendState.value is BulkSendState.Completed }
        return vm.bulkSendState.value as BulkSendState.Completed
    }

    @Test
    fun bulkSendLogsEachMessageWithTheSimAndRaisesTheCount() {
        // Each recipient gets the placeholders filled in; for Cy this gives "Hi Cy, this is for
        // +15550000003".
        vm.startBulkSms(recipients, "Hi {name}, this is for {phone}", 1)
        assertEquals(BulkSendState.Completed(3, 3, 0, false), completed())
        val logs = app.logs()
        assertEquals(listOf("SENT", "SENT", "SENT"), logs.map { it.status })
        // simSlot holds the SIM's display name, not a slot number.
        assertEquals(setOf("SIM A"), logs.map { it.simSlot }.toSet())
        assertEquals(3, app.sentCount())
        assertEquals("+15550000003", app.lastSms().destinationAddress)
        assertEquals("Hi Cy, this is for +15550000003", app.lastSms().text)
        vm.resetBulkSend()
        assertEquals(BulkSendState.Idle, vm.bulkSendState.value)
    }

    @Test
    fun pauseResumeAndCancel() {
        // A 2 second gap between messages leaves time to pause after the first one.
        app.updateSettings { it.copy(sendDelaySeconds = 2) }
        vm.startBulkSms(recipients, "Hi", 1)
        waitUntil { app.logs().size == 1 }
        vm.pauseBulkSend()
        assertTrue((vm.bulkSendState.value as BulkSendState.InProgress).isPaused)
        // Ten looper seconds, well past the 2 second delay, must pass with no new log, which shows
        // the pause holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, app.logs().size)

        vm.resumeBulkSend()
        waitUntil { app.sentCount() == 2 }
        // Cancelled while paused: the pause wait ends and nothing more is sent.
        vm.pauseBulkSend()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        vm.cancelBulkSend()
        // Only two of the three messages were attempted, and the last flag is set because the run
        // was cancelled.
        assertEquals(BulkSendState.Completed(2, 2, 0, true), completed())
        assertEquals(2, app.sentCount())
    }

    @Test
    fun demoLimitStopsAtTwentyAndCutsALongerList() {
        // At a count of 20 the demo allowance is used up, so the start shows the upgrade dialog
        // and sends nothing.
        app.updateSettings { it.copy(smsSentCount = 20) }
        vm.startBulkSms(recipients, "Hi", 1)
        waitUntil { vm.showUpgradeDialog.value }
        assertTrue(app.logs().isEmpty())

        vm.dismissUpgradeDialog()
        // At 18 only 2 sends remain, so a list of 5 is cut to its first 2, as the toast reports.
        app.updateSettings { it.copy(smsSentCount = 18) }
        vm.startBulkSms(recipients + ("Di" to "+15550000004") + ("Ed" to "+15550000005"), "Hi", 1)
        waitUntil { vm.toastMessage.value == "Demo limit: sending next 2 of 5 SMS" }
        assertEquals(BulkSendState.Completed(2, 2, 0, false), completed())
        // The numbers are sorted because the log order is not asserted.
        assertEquals(listOf("+15550000001", "+15550000002"), app.logs().map { it.recipientPhone }.sorted())
        waitUntil { vm.showUpgradeDialog.value }
        assertEquals(20, app.sentCount())
    }

    @Test
    fun failedSendsAreLoggedAndNotCounted() {
        // A phone entry such as "(n/a)" fails with "Phone number is empty" and is still logged.
        vm.startBulkSms(listOf("Nobody" to "(n/a)"), "Hi", 1)
        assertEquals(BulkSendState.Completed(1, 0, 1, false), completed())
        assertEquals("Phone number is empty", app.logs().single().errorMessage)

        // No SIM: the default SmsManager has no SMS service here.
        vm.resetBulkSend()
        // An invalid subscription id makes the send fail, and the failure is logged like the one
        // above.
        vm.startBulkSms(listOf("Ann" to "+15550000001"), "Hi", SubscriptionManager.INVALID_SUBSCRIPTION_ID)
        assertEquals(BulkSendState.Completed(1, 0, 1, false), completed())
        // Two rows, because the first test step's failure stays in the log.
        assertEquals(listOf("FAILED", "FAILED"), app.logs().map { it.status })
        assertFalse(app.logs().any { it.errorMessage.isNullOrEmpty() })
        // Failed sends never raise the sent count.
        assertEquals(0, app.sentCount())
    }

    @Test
    fun scheduledSmsIsStoredListedAndCancelled() {
        vm.scheduleSms("MANUAL_NUMBERS", "Numbers", "Hi", 1_900_000_000_000, 3, 0)
        waitUntil { vm.toastMessage.value == "SMS scheduled successfully" }
        val stored = runBlocking { app.repository.getAllScheduledSms().first() }.single()
        assertEquals(listOf("MANUAL_NUMBERS", "Numbers", "PENDING"), listOf(stored.targetType, stored.targetName, stored.status))
        assertEquals(3, stored.recipientCount)

        // A cancelled schedule is removed from storage, not kept with a new status.
        vm.deleteScheduledSms(stored)
        waitUntil { vm.toastMessage.value == "Scheduled SMS cancelled" }
        assertTrue(runBlocking { app.repository.getAllScheduledSms().first() }.isEmpty())
    }
}
