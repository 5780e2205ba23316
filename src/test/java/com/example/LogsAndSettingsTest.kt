/*
 * Calls MainViewModel's export, log, settings and backup functions directly on a returning user's
 * database. Exports are checked by reading the file behind the share intent's Uri from the cache
 * directory. Asynchronous updates are checked by polling the repository with waitUntil, and the
 * suspend backup functions run inside runBlocking.
 */
package com.example

import android.content.Intent
import android.net.Uri
import com.example.data.local.ContactEntity
import com.example.data.local.SmsLogEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log export, log deletion, settings and backup through MainViewModel. */
@RunWith(RobolectricTestRunner::class)
class LogsAndSettingsTest {
    private val app = returningUser()
    private val vm = app.viewModel()

    private fun log(name: String, status: String, message: String = "Hi", error: String? = null) =
        SmsLogEntity(recipientName = name, recipientPhone = "+1555", messageContent = message, status = status, simSlot = "SIM A", errorMessage = error)

    private fun addLogs(vararg logs: SmsLogEntity) = runBlocking { logs.forEach { app.repository.addLog(it) } }

    /** The exported file behind the share intent's FileProvider Uri. */
    private fun exported(intent: Intent?): File {
        val uri = intent!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.example.fileprovider", uri.authority)
        // The file is looked up by the Uri's last path segment, directly under cacheDir.
        return File(app.cacheDir, uri.lastPathSegment!!)
    }

    @Test
    fun csvExportHasHeaderAndOneQuotedRowPerLog() {
        addLogs(log("Ann", "SENT", "He said \"hi\""), log("Bob", "FAILED", error = "No service"))
        val logs = app.logs()
        val intent = runBlocking { vm.getExportCsvIntent(app, logs, "March") }
        assertEquals("text/csv", intent!!.type)
        val lines = exported(intent).readLines()
        assertEquals("# March", lines[0])
        assertTrue(lines[1].startsWith("# Generated on: "))
        // One SENT log and one FAILED log give these totals.
        assertEquals("# Total Records: 2 | Sent: 1 | Failed: 1", lines[2])
        assertEquals("ID,Recipient Name,Phone Number,Message,Status,SIM,Date Time,Error", lines[4])
        // Three comment lines, one line at index 3, the header and two data rows.
        assertEquals(7, lines.size)
        val ann = lines.single { it.contains("\"Ann\"") }
        // Every field is quoted and inner quotes are doubled, so each quote in the message is
        // written twice.
        assertTrue(ann.contains(",\"He said \"\"hi\"\"\",\"SENT\",\"SIM A\","))
        assertTrue(lines.single { it.contains("\"Bob\"") }.endsWith(",\"No service\""))
    }

    @Test
    fun pdfExportHasOnePageUpTo34RowsAndTwoFor35() {
        fun pages(count: Int): Int {
            // The rows are named R0, R1 and so on, alternating between SENT and FAILED.
            val logs = List(count) { log("R$it", if (it % 2 == 0) "SENT" else "FAILED") }
            val intent = runBlocking { vm.getExportPdfIntent(app, logs, filterSubtitle = "Filter: ALL") }
            assertEquals("application/pdf", intent!!.type)
            return Loader.loadPDF(exported(intent)).use { it.numberOfPages }
        }
        assertEquals(1, pages(34))
        // 34 rows fit on one page; the 35th starts a second page.
        assertEquals(2, pages(35))
    }

    @Test
    fun deleteOneLogAndClearAll() {
        addLogs(log("Ann", "SENT"), log("Bob", "FAILED"))
        vm.deleteLog(app.logs().single { it.recipientName == "Ann" }.id)
        // The deletion finishes asynchronously, so the test polls until only Bob remains.
        waitUntil { app.logs().map { it.recipientName } == listOf("Bob") }
        vm.clearAllLogs()
        waitUntil { app.logs().isEmpty() }
    }

    @Test
    fun settingsAreStoredAndReadBack() {
        vm.updateSendDelay(5)
        waitUntil { runBlocking { app.repository.getSettings()!!.sendDelaySeconds } == 5 }
        vm.updateDefaultSim(1)
        waitUntil { runBlocking { app.repository.getSettings()!!.defaultSimIndex } == 1 }
        vm.updateTheme("DARK")
        waitUntil { runBlocking { app.repository.getSettings()!!.themeMode } == "DARK" }
        // The later updates left the stored delay unchanged.
        assertEquals(5, runBlocking { app.repository.getSettings()!!.sendDelaySeconds })
    }

    @Test
    fun backupExportThenRestoreReplacesContactsAndRestoresGroups() = runBlocking {
        val backup = vm.exportBackupJson()
        val repo = app.repository
        repo.deleteAllContacts()
        repo.addContact(ContactEntity(name = "Temp", phoneNumber = "+1999"))
        // Before the restore, the contacts are replaced by an unrelated one and a group is
        // removed, so the restore must undo both.
        repo.deleteGroup(repo.getAllGroupsList().single { it.name == "Follow Ups" })

        // The restore drops the temporary contact and brings back the four backed-up contacts and
        // the removed group.
        assertTrue(vm.restoreBackupJson(backup))
        assertEquals(
            setOf("Sarah Jenkins", "Michael Chen", "Aisha Khan", "David Miller"),
            repo.getAllContactsList().map { it.name }.toSet()
        )
        assertTrue(repo.getAllGroupsList().any { it.name == "Follow Ups" })
    }

    @Test
    fun malformedBackupIsRefusedWithoutChanges() = runBlocking {
        val before = app.repository.getAllContactsList()
        // Truncated JSON is refused and the contact count stays the same.
        assertFalse(vm.restoreBackupJson("{\"contacts\": [oops"))
        assertEquals(before.size, app.repository.getAllContactsList().size)
        // Valid JSON with a contact that lacks its phone: nothing is deleted or added.
        val groups = app.repository.getAllGroupsList().size
        // The group in this JSON is not added either, so one bad contact rejects the whole
        // restore.
        assertFalse(vm.restoreBackupJson("{\"groups\": [{\"name\": \"New\"}], \"contacts\": [{\"name\": \"Ann\"}]}"))
        assertEquals(before.toSet(), app.repository.getAllContactsList().toSet())
        assertEquals(groups, app.repository.getAllGroupsList().size)
    }
}
