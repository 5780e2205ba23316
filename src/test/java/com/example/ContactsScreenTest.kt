/*
 * Drives the contacts and templates tabs of MainActivity through the Compose test rule as a
 * returning user, who lands on the dashboard. Each test opens its tab by its nav_ tag, fills
 * dialogs by field label and waits for the row or count text the screen renders. Permission
 * requests, the document picker and its result are checked and answered through the Robolectric
 * activity shadow.
 */
package com.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import java.io.File
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The CONTACTS and TEMPLATES tabs, tapped through from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ContactsScreenTest {
    /**
     * Runs before the compose rule property is initialized, so the activity starts with the
     * returning user's state.
     */
    init {
        returningUser()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun onDashboard() = compose.waitForText("Dashboard")

    @Test
    fun addEditImportAndDeleteContacts() {
        compose.onNodeWithTag("nav_contacts").performClick()
        compose.tap("Add contact")
        compose.typeInto("Name", "Zoe")
        compose.typeInto("Phone", "+15550001111")
        compose.typeInto("Group", "VIP Customers")
        compose.tap("Save")
        // Each contact row shows the phone and the group joined by a middle dot.
        compose.waitForText("+15550001111 · VIP Customers")

        // Scrolling first brings the row's edit button into the list's visible range before the
        // click.
        compose.onNodeWithContentDescription("Edit Zoe").performScrollTo().performClick()
        compose.typeInto("Name", "Zoe Q")
        compose.tap("Save")
        compose.waitForText("Zoe Q")
        compose.onNodeWithContentDescription("Delete Zoe Q").performScrollTo().performClick()
        compose.waitUntil { compose.onAllNodesWithText("Zoe Q").fetchSemanticsNodes().isEmpty() }

        compose.tap("Import")
        compose.typeInto("Into group", "Leads")
        compose.typeInto("Pasted names and numbers", "Office, 98765-43210")
        compose.tap("Import pasted text")
        // The pasted number is stored as +919876543210 under the group typed into Into group.
        compose.waitForText("+919876543210 · Leads")

        compose.tap("Add group")
        compose.typeInto("Group name", "Staff")
        compose.tap("Save")
        // The four existing groups plus Staff.
        compose.waitForText("Groups (5)")

        compose.tap("Delete all contacts")
        compose.tap("Delete all")
        compose.waitForText("Contacts (0)")
    }

    @Test
    fun phoneContactsAskForPermissionOnlyWhenNotGranted() {
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        compose.onNodeWithTag("nav_contacts").performClick()
        compose.tap("Import")
        compose.tap("From phone contacts")
        // Without READ_CONTACTS, the first tap only requests the permission.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single())

        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        compose.tap("Import")
        // Once the permission is granted, the same taps import straight from the provider.
        compose.tap("From phone contacts")
        compose.waitForText("+919876511111 · Imported")
    }

    @Test
    fun importFromAPickedFile() {
        val file = File(compose.activity.cacheDir, "list.txt").apply { writeText("Rita 9988776655\n") }
        compose.onNodeWithTag("nav_contacts").performClick()
        compose.tap("Import")
        compose.typeInto("Into group", "Files")
        compose.tap("Pick a .csv or .txt file")
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val uri = FileProvider.getUriForFile(compose.activity, "com.example.fileprovider", file)
        // Delivers the file's Uri as the picker's result, which the screen then imports into
        // Files.
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText("+919988776655 · Files")
    }

    @Test
    fun premiumTemplateIsLockedOnDemoAndTemplatesAreAdded() {
        compose.onNodeWithTag("nav_templates").performClick()
        // On the demo account the premium template opens the upgrade dialog instead of being used.
        compose.tap("VIP Early Access (Pro)")
        compose.waitForText("Upgrade to Premium")
        compose.tap("Close")

        compose.tap("Add template")
        compose.typeInto("Title", "Hello")
        compose.typeInto("Message ({name} and {phone} are filled in)", "Hi {name}")
        compose.typeInto("Category", "Misc")
        compose.tap("Save")
        // Six templates before, seven after saving, and six again after deleting.
        compose.waitForText("Templates (7)")
        compose.onNodeWithContentDescription("Delete Hello").performClick()
        compose.waitForText("Templates (6)")
    }
}
