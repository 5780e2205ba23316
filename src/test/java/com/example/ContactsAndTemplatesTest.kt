/*
 * Serves three fixed phone rows through a ContactsContract content provider and drives contact,
 * group, import and template actions through MainViewModel against the seeded database. Each
 * action runs asynchronously, so every test waits for the toast the view model posts and clears it
 * before the next action. It then reads the repository directly to check the result. The last test
 * calls PhoneNumberHelper.parseRawText on its own, with no view model.
 */
package com.example

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.core.content.FileProvider
import com.example.data.local.ContactEntity
import com.example.util.PhoneNumberHelper
import com.example.util.PhoneNumberHelper.ParsedContact
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The phone's contacts, as ContactsContract serves them. */
class FakeContactsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the projection, selection and sort order and always returns the same three rows: one
     * new number, one that the stored contacts already hold, and one with no digits.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
            addRow(arrayOf("Ann", "98765 11111"))
            addRow(arrayOf("Sarah again", "+1 (202) 555-0143"))
            addRow(arrayOf("No number", "n/a"))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** Contacts, groups, the three imports and templates through MainViewModel on the app's database. */
@RunWith(RobolectricTestRunner::class)
class ContactsAndTemplatesTest {
    /**
     * seeded() fills the database that the counts below rely on, such as four groups and six
     * templates.
     */
    private val app = freshApp().seeded()
    private val vm = app.viewModel()
    private fun contacts() = runBlocking { app.repository.getAllContactsList() }
    private fun phones() = contacts().map { it.phoneNumber }.toSet()

    /**
     * Clearing the toast lets a later awaitToast with the same text wait for a fresh post instead
     * of matching the old one.
     */
    private fun awaitToast(text: String) {
        waitUntil { vm.toastMessage.value == text }
        vm.clearToast()
    }

    @Test
    fun addEditDeleteAndDeleteAllContacts() {
        // The spaces around name and phone are trimmed on save, as the lookups below show.
        vm.addContact(" Zoe ", " +15550001111 ", "VIP Customers", "")
        awaitToast("Contact added successfully")
        val zoe = contacts().single { it.name == "Zoe" }
        assertEquals("+15550001111", zoe.phoneNumber)

        vm.updateContact(zoe.copy(name = "Zoe Q"))
        awaitToast("Contact updated")
        assertEquals(listOf("Zoe Q"), contacts().filter { it.id == zoe.id }.map { it.name })

        vm.deleteContact(zoe)
        awaitToast("Contact deleted")
        assertFalse(phones().contains("+15550001111"))

        vm.deleteAllContacts()
        awaitToast("All contacts deleted")
        assertTrue(contacts().isEmpty())
    }

    @Test
    fun addAndDeleteGroup() {
        vm.addGroup(" Staff ", "Office")
        awaitToast("Group created")
        val staff = runBlocking { app.repository.getAllGroupsList() }.single { it.name == "Staff" }
        vm.deleteGroup(staff)
        awaitToast("Group removed")
        // Back to four: the created group is gone and the seeded ones remain.
        assertEquals(4, runBlocking { app.repository.getAllGroupsList() }.size)
    }

    @Test
    fun importFromPhoneContactsSkipsStoredAndEmptyNumbers() {
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        vm.importDeviceContacts(app)
        // Only one of the three provider rows is new, so a second import finds nothing left to
        // add.
        awaitToast("Imported 1 contacts from phone!")
        val ann = contacts().single { it.name == "Ann" }
        assertEquals("+919876511111" to "Imported", ann.phoneNumber to ann.groupName)

        vm.importDeviceContacts(app)
        awaitToast("No new contacts found to import")
    }

    @Test
    fun importPastedTextWithNamesAndBareNumbers() {
        // Of the five lines, the blank line and the text without digits are skipped and
        // +12025550143 is not imported, so two numbers arrive; the bare number is named Unknown.
        val text = "Office, 98765-43210\n\n9876500000\n+12025550143\ncall me later\n"
        vm.importRawText(text, "Leads")
        awaitToast("Successfully imported 2 numbers!")
        val imported = contacts().filter { it.groupName == "Leads" }.associate { it.phoneNumber to it.name }
        assertEquals(mapOf("+919876543210" to "Office", "+919876500000" to "Unknown"), imported)

        // Only whitespace: nothing matches, which gives the failure toast.
        vm.importRawText("\n  \n", "Leads")
        awaitToast("No valid phone numbers recognized")
    }

    @Test
    fun phoneNumbersAreFormattedOnImport() {
        // Expected results: ten-digit numbers gain +91, the number starting with 00 only gains a
        // leading +, the one already starting with + is kept, the short one is stored as 12, and
        // the line without digits is dropped.
        vm.importRawText("Ten 9123456789\nLong, 0091 98765 43210\nPlus +447700900123\nShort 12\nnone", "F")
        awaitToast("Successfully imported 4 numbers!")
        assertEquals(
            setOf("+919123456789", "+00919876543210", "+447700900123", "12"),
            contacts().filter { it.groupName == "F" }.map { it.phoneNumber }.toSet()
        )
    }

    @Test
    fun importFromPickedFile() {
        // The header line name,phone imports nothing, so only the two number rows count.
        val file = File(app.cacheDir, "leads.csv").apply { writeText("name,phone\nRita,9988776655\nRita,9988776655\n") }
        val uri = FileProvider.getUriForFile(app, "com.example.fileprovider", file)
        vm.importFromFileUri(app, uri, "CSV Leads")
        // Repeats inside one file are all inserted; only numbers already stored are skipped.
        awaitToast("Imported 2 contacts from file!")
        assertEquals(2, contacts().count { it.phoneNumber == "+919988776655" && it.groupName == "CSV Leads" })

        file.writeText("no numbers here\n")
        vm.importFromFileUri(app, uri, "X")
        awaitToast("Failed to parse contacts from file")

        // A file that can no longer be opened fails the same way.
        file.delete()
        // The Uri still points at the deleted file.
        vm.importFromFileUri(app, uri, "X")
        awaitToast("Failed to parse contacts from file")
    }

    @Test
    fun addedTemplateTakesThePremiumFlagOfTheAccount() {
        // A screen keeps the settings flow collected; addTemplate reads its cached value.
        val settingsJob = CoroutineScope(Dispatchers.Unconfined).launch { vm.settings.collect {} }
        fun templates() = runBlocking { app.repository.getAllTemplates().first() }
        // The title's spaces are trimmed, giving Hello; the seeded account is not premium, so the
        // template is not marked premium.
        vm.addTemplate(" Hello ", "Hi {name}", "Misc")
        awaitToast("Template saved")
        val demo = templates().single { it.title == "Hello" }
        assertFalse(demo.isPremiumTemplate)

        app.updateSettings { it.copy(isPremium = true) }
        waitUntil { vm.settings.value?.isPremium == true }
        vm.addTemplate("Pro", "Hi", "Misc")
        awaitToast("Template saved")
        assertTrue(templates().single { it.title == "Pro" }.isPremiumTemplate)

        vm.deleteTemplate(demo)
        awaitToast("Template deleted")
        // Six seeded, plus two added, minus one deleted.
        assertEquals(7, templates().size)
        settingsJob.cancel()
    }

    @Test
    fun parseRawTextReadsNamesGroupsNotesAndSkipsRepeats() {
        // Traced through parseRawText: the first line splits into four fields with the number
        // second, which gives name, group and notes. 5550001 matches with exactly seven digits, so
        // the tab-separated Bob becomes its group and the name is Unknown. The quotes around Ann
        // are trimmed and the empty group takes General. The line with no number and the repeat of
        // +12025550143 are skipped.
        val parsed = PhoneNumberHelper.parseRawText(
            "Sarah, +1 (202) 555-0143, VIP, mornings\n\n5550001\tBob\n\"Ann\";0300 1234567\nno number here\n+12025550143",
            "General"
        )
        assertEquals(
            listOf(
                ParsedContact("Sarah", "+12025550143", "VIP", "mornings"),
                ParsedContact("Unknown", "5550001", "Bob", ""),
                ParsedContact("Ann", "03001234567", "General", "")
            ),
            parsed
        )
    }
}

