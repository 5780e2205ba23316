/*
 * Drives the home, logs and settings tabs of MainActivity as a returning user, with one sent and
 * one failed log stored before the activity starts. Screens that hand work to other apps are
 * checked through the intents the Robolectric application shadow records, each taken with
 * nextStarted. Theme changes are checked by reading a pixel of the captured root, which needs
 * NATIVE graphics mode.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.example.data.local.SmsLogEntity
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.LightBackground
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The HOME, LOGS and SETTINGS tabs and the upgrade dialog, tapped through from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeLogsSettingsScreenTest {
    /**
     * The logs are stored in the property initializer, before the compose rule launches the
     * activity, so the dashboard and the logs tab show them from the start.
     */
    private val app = returningUser().also {
        runBlocking {
            it.repository.addLog(SmsLogEntity(recipientName = "Ann", recipientPhone = "+1551", messageContent = "Hi", status = "SENT", simSlot = "SIM A"))
            it.repository.addLog(SmsLogEntity(recipientName = "Bob", recipientPhone = "+1552", messageContent = "Hi", status = "FAILED", errorMessage = "No service"))
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun onDashboard() = compose.waitForText("Dashboard")

    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun dashboardCountsAndUpgradeDialog() {
        // Stored logs do not add to the sent counter, which stays at 0.
        compose.waitForText("SMS sent: 0 of 20")
        compose.waitFor(hasText("Contacts") and hasText("4"))
        compose.waitFor(hasText("Templates") and hasText("6"))
        compose.waitFor(hasText("Sent") and hasText("1"))
        compose.waitFor(hasText("Failed") and hasText("1"))
        compose.tap("Upgrade")
        compose.tap("Contact on WhatsApp")
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.startsWith("https://wa.me/920000000000?text="))
    }

    @Test
    fun logsFilterExportDeleteAndClear() {
        compose.onNodeWithTag("nav_logs").performClick()
        compose.waitForText("Logs (2)")
        compose.tap("FAILED")
        compose.waitForText("Logs (1)")
        // The failed log was stored without a SIM slot, yet its row still shows text containing
        // SIM 1.
        compose.waitForText("SIM 1", substring = true)
        compose.tap("Export CSV")
        // The exports start their chooser asynchronously, so the test waits for an activity to be
        // recorded before taking it.
        compose.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().action)
        compose.tap("Export PDF")
        compose.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The chooser carries the share intent in EXTRA_INTENT, and that intent's type identifies
        // the PDF.
        val pdf = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", pdf.type)

        compose.tap("ALL")
        compose.onNodeWithContentDescription("Delete log 1").performClick()
        compose.waitForText("Logs (1)")
        compose.tap("Clear all")
        // The confirm button has the same text as the screen's button, so the match is limited to
        // nodes inside the dialog.
        compose.onNode(hasText("Clear all") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Logs (0)")
    }

    @Test
    fun themeDelayBackupAndAccount() {
        // Reads the middle pixel of row 5 of the captured root, where the theme background shows.
        fun background() = compose.onRoot().captureToBitmap().let { it.getPixel(it.width / 2, 5) }
        compose.onNodeWithTag("nav_settings").performClick()
        compose.tap("DARK")
        compose.waitUntil { background() == DarkBackground.toArgb() }
        compose.tap("LIGHT")
        compose.waitUntil { background() == LightBackground.toArgb() }

        // Starting from 0, one tap raises the delay to 1 second.
        compose.tap("+")
        compose.waitForText("Delay between messages: 1 s")

        compose.tap("Export backup")
        compose.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val backup = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(backup.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sarah Jenkins"))

        compose.tap("Restore backup")
        compose.typeInto("Backup JSON", "not json")
        compose.tap("Restore")
        // Invalid JSON closes the dialog and leaves the four contacts as they were.
        compose.waitUntil { compose.onAllNodes(hasText("Backup JSON")).fetchSemanticsNodes().isEmpty() }
        assertEquals(4, runBlocking { app.repository.getAllContactsList() }.size)

        compose.tap("Logout")
        compose.waitForText("Use demo account")
        assertEquals(false, runBlocking { app.repository.getSettings()!!.isLoggedIn })
    }
}
