/*
 * Tests start-up routing, onboarding, login and logout, and also reads the seeded database back
 * through the repository. Each test starts from a fresh app whose first-run seed has finished. The
 * tests change settings, then build a new view model, and wait on its screenState, authSuccess or
 * authError.
 */
package com.example

import android.os.Looper
import android.provider.Settings
import com.example.data.repository.AuthRepository
import com.example.ui.viewmodel.ScreenState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Start-up routing, onboarding, login and logout through BulkSmsApp's own wiring. */
@RunWith(RobolectricTestRunner::class)
class StartAndAuthTest {
    private val app = freshApp().seeded()
    /**
     * The !! throws if no settings row exists.
     */
    private fun settings() = runBlocking { app.repository.getSettings()!! }
    /** The view model once it has routed a returning, logged-out user to the login screen. */
    private fun onLoginScreen() = app.updateSettings { it.copy(hasCompletedOnboarding = true, isLoggedIn = false) }.let {
        // The view model is built only after the settings change, so it routes from the updated
        // values.
        app.viewModel()
    }.also { vm ->
        waitUntil { vm.screenState.value == ScreenState.LOGIN }
    }

    /**
     * Changes the device id, so the premium test can act as a second device.
     */
    private fun setDeviceId(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun routesFromStoredSettings() {
        // The screen state starts as MAIN, so the test waits for it to change and then expects
        // ONBOARDING on a fresh install.
        assertEquals(ScreenState.ONBOARDING, app.viewModel().also { vm -> waitUntil { vm.screenState.value != ScreenState.MAIN } }.screenState.value)

        app.updateSettings { it.copy(hasCompletedOnboarding = true, isLoggedIn = false) }
        val loggedOut = app.viewModel()
        waitUntil { loggedOut.screenState.value == ScreenState.LOGIN }

        app.updateSettings { it.copy(isLoggedIn = true) }
        val loggedIn = app.viewModel()
        // Here the expected state is MAIN, so waiting for a change cannot work; the test idles the
        // looper once and then checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScreenState.MAIN, loggedIn.screenState.value)
    }

    @Test
    fun onboardingCompletes() {
        val vm = app.viewModel()
        waitUntil { vm.screenState.value == ScreenState.ONBOARDING }
        vm.completeOnboarding()
        waitUntil { vm.screenState.value == ScreenState.MAIN }
        assertTrue(settings().hasCompletedOnboarding)
    }

    @Test
    fun demoLoginWrongPasswordAndEmptyField() {
        val vm = onLoginScreen()
        // A lowercase username still logs in, and the stored name is the DEMO_USERNAME constant.
        vm.login("demo123", "Demo123")
        waitUntil { vm.authSuccess.value != null }
        assertEquals(ScreenState.MAIN, vm.screenState.value)
        assertEquals(AuthRepository.DEMO_USERNAME, settings().currentUsername)
        assertFalse(settings().isPremium)

        vm.login("Demo123", "wrong")
        waitUntil { vm.authError.value != null }
        assertTrue(vm.authError.value!!.startsWith("Invalid username or password"))

        // A password of only spaces counts as empty.
        vm.login("sms4271", "  ")
        waitUntil { vm.authError.value == "Please enter both username and password." }
    }

    @Test
    fun premiumAccountIsBoundToTheFirstDevice() {
        val (user, password) = AuthRepository.PREMIUM_CREDENTIALS.entries.first().toPair()
        setDeviceId("device-A")
        val vm = onLoginScreen()
        // An uppercased username is accepted, and the stored username is the credential's original
        // form.
        vm.login(user.uppercase(), password)
        waitUntil { vm.authSuccess.value != null }
        assertTrue(settings().isPremium)
        assertEquals(user, settings().currentUsername)
        // The first login creates an activation row that ties the account to device-A.
        assertEquals("device-A", runBlocking { app.repository.dao.getActivation(user)!!.deviceId })

        setDeviceId("device-B")
        vm.login(user, password)
        waitUntil { vm.authError.value != null }
        // The same credentials are refused on a different device id.
        assertEquals("This account is already activated on another device", vm.authError.value)
    }

    @Test
    fun logoutRoutesToLogin() {
        val vm = onLoginScreen()
        vm.switchToDemo()
        waitUntil { vm.screenState.value == ScreenState.MAIN }
        assertTrue(settings().isLoggedIn)
        vm.logout()
        waitUntil { vm.screenState.value == ScreenState.LOGIN }
        assertFalse(settings().isLoggedIn)
    }

    @Test
    fun seededDatabaseReadsBackThroughTheRepository() = runBlocking {
        val repo = app.repository
        assertEquals(
            listOf("Follow Ups", "New Leads", "Promo Campaign", "VIP Customers"),
            repo.getAllGroupsList().map { it.name }
        )
        val contacts = repo.getAllContactsList()
        assertEquals(4, contacts.size)
        assertEquals("+12025550143", contacts.first { it.name == "Sarah Jenkins" }.phoneNumber)
        val templates = repo.getAllTemplates().first()
        assertEquals(6, templates.size)
        // Free templates sort first, then premium ones, each by title.
        assertEquals(listOf(false, false, false, true, true, true), templates.map { it.isPremiumTemplate })
        // With premium false, only the three free templates are offered.
        assertEquals(3, repo.getAvailableTemplates(false).first().size)
    }
}
