/*
 * Drives the send tab of MainActivity for a returning user with a SIM, starting each test from two
 * pasted recipients. One test sends at once, after first meeting the locked premium template and
 * the SEND_SMS permission request. The other starts a background campaign, then schedules a run
 * and cancels it.
 */
package com.example

import android.Manifest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.sms.BulkSmsForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SEND tab, tapped through from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SendScreenTest {
    private val app = returningUser().apply { giveSim() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun onSendTab() {
        compose.waitForText("Dashboard")
        compose.onNodeWithTag("nav_send").performClick()
        compose.tap("Numbers")
        // One line with a name and one bare number give two recipients.
        compose.typeInto("Numbers, one per line", "Ann, +15550000001\n+15550000002")
        compose.waitForText("2 recipients")
    }

    @Test
    fun sendNowAsksForSendSmsThenSendsWithTheChosenTemplate() {
        compose.tap("Use a template")
        // Premium templates are marked locked and open the upgrade dialog on this account.
        compose.tap("VIP Early Access (Pro) (locked)")
        compose.waitForText("Upgrade to Premium")
        compose.tap("Close")
        compose.tap("Use a template")
        compose.tap("Appointment Reminder")

        compose.tap("Send now")
        // The first Send now only asks for SEND_SMS; after the grant, the second one sends.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        compose.tap("Send now")
        compose.waitForText("Processed 2: 2 sent, 0 failed")
        assertEquals(listOf("SIM A", "SIM A"), app.logs().map { it.simSlot })
        // The template's {name} placeholder is filled with the recipient's name.
        assertTrue(app.logs().single { it.recipientPhone == "+15550000001" }.messageContent.startsWith("Hi Ann, this is a friendly reminder"))
        compose.tap("Done")
    }

    @Test
    fun runInBackgroundAndSchedule() {
        // The permission is granted up front, so Start goes straight to the service.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        compose.typeInto("Message text ({name}, {phone})", "Hi {name}")
        compose.tap("Run in background")
        compose.typeInto("Campaign name", "Promo")
        compose.tap("Start")
        compose.waitForText("Promo · RUNNING")
        compose.waitUntil { shadowOf(app).peekNextStartedService() != null }
        // The background run reaches the app as a started service carrying the start action.
        assertEquals(BulkSmsForegroundService.ACTION_START_CAMPAIGN, shadowOf(app).nextStartedService.action)

        compose.tap("Schedule")
        compose.typeInto("Date and time (yyyy-MM-dd HH:mm)", "2030-01-02 09:30")
        // The form's button comes after the screen's own Schedule button.
        compose.onAllNodes(hasText("Schedule") and hasClickAction())[1].performClick()
        // The scheduled entry shows the chosen source and the date and time.
        compose.waitForText("Numbers: 2030-01-02 09:30")
        compose.tap("Cancel")
        compose.waitForText("Nothing scheduled")
    }
}
