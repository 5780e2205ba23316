/*
 * Runs campaigns through MainViewModel and plays the system's part by hand: each intent the app
 * starts is passed to one BulkSmsForegroundService controller. The test then polls the stored
 * campaign row until it reaches the expected status. The three tests cover a full run, a pause and
 * stop followed by a resume, and the demo send limit. The SIM is given before the view model
 * refreshes its SIM list, so "SIM A" can be chosen.
 */
package com.example

import android.content.Intent
import com.example.data.local.CampaignEntity
import com.example.sms.BulkSmsForegroundService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Background campaigns: MainViewModel starts BulkSmsForegroundService, which sends and checkpoints. */
@RunWith(RobolectricTestRunner::class)
class CampaignTest {
    private val app = returningUser().apply { giveSim() }
    private val vm = app.viewModel().apply { refreshSimCards() }
    private var service: ServiceController<BulkSmsForegroundService>? = null

    /** Delivers the intent the app last started to the service, as the system would. */
    private fun deliverStartedIntent(): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(app).nextStartedService?.also { intent = it } != null }
        // The controller is created on the first intent and reused afterwards, so pause and stop
        // reach the same service instance that is sending.
        val controller = service ?: Robolectric.buildService(BulkSmsForegroundService::class.java, intent).create()
        service = controller
        controller.withIntent(intent).startCommand(0, 1)
        return intent!!
    }

    private fun campaign(): CampaignEntity = runBlocking { app.repository.getCampaignById(1)!! }

    /**
     * The arguments follow launchCampaign's parameter order; a delay of 1 second in the pause test
     * leaves time to act between messages.
     */
    private fun launch(delaySeconds: Int) =
        vm.launchCampaign("Promo", "Numbers", recipients, "Hi {name}", 1, "SIM A", delaySeconds, app)

    @Test
    fun campaignRunsToCompletedWithItsProgress() {
        launch(0)
        assertEquals(BulkSmsForegroundService.ACTION_START_CAMPAIGN, deliverStartedIntent().action)
        waitUntil { campaign().status == "COMPLETED" }
        val done = campaign()
        // Three recipients: all three sent, none failed, and the checkpoint index has moved past
        // the last one.
        assertEquals(listOf(3, 3, 3, 0), listOf(done.totalCount, done.currentIndex, done.successCount, done.failedCount))
        assertEquals(setOf("SIM A"), app.logs().map { it.simSlot }.toSet())
        assertEquals(3, app.sentCount())
        waitUntil { BulkSmsForegroundService.runningCampaignId.value == null }
    }

    @Test
    fun pausedOrStoppedCampaignKeepsItsStatusAndResumesFromItsCheckpoint() {
        launch(1)
        deliverStartedIntent()
        waitUntil { campaign().currentIndex == 1 }
        // Paused while the second message is on its way: a held write keeps its log and checkpoint
        // waiting until the pause is stored.
        val db = app.database.openHelper.writableDatabase
        db.beginTransaction()
        waitUntil { app.lastSms()?.destinationAddress == recipients[1].second }
        vm.pauseCampaign(app)
        assertEquals(BulkSmsForegroundService.ACTION_PAUSE_CAMPAIGN, deliverStartedIntent().action)
        // Ends the transaction without marking it successful, which releases the lock, so the held
        // write for the second message then goes through.
        db.endTransaction()
        waitUntil { campaign().currentIndex == 2 }
        assertEquals("PAUSED", campaign().status)

        vm.stopCampaign(app)
        assertEquals(BulkSmsForegroundService.ACTION_STOP_CAMPAIGN, deliverStartedIntent().action)
        waitUntil { campaign().status == "STOPPED" && BulkSmsForegroundService.runningCampaignId.value == null }
        // Stopping leaves the checkpoint at 2, and the resume below starts from there.
        assertEquals(2, campaign().currentIndex)

        vm.resumeCampaign(1, app)
        deliverStartedIntent()
        // A 20_000 timeout covers the resumed run together with its one-second delay.
        waitUntil(20_000) { campaign().status == "COMPLETED" }
        assertEquals(3, campaign().successCount)
        // Each recipient got exactly one message.
        assertEquals(recipients.map { it.second }, app.logs().map { it.recipientPhone }.sorted())
    }

    @Test
    fun campaignPausesAtTheDemoLimit() {
        // With 19 already counted, the first send reaches 20, so the campaign pauses after index
        // 1.
        app.updateSettings { it.copy(smsSentCount = 19) }
        launch(0)
        deliverStartedIntent()
        waitUntil { campaign().status == "PAUSED" && BulkSmsForegroundService.runningCampaignId.value == null }
        assertEquals(1, campaign().currentIndex)
        assertEquals(20, app.sentCount())
    }
}
