/*
 * Draws the app's root from view-model state. It collects the screen state, a pending toast
 * message and an upgrade-dialog flag, and shows exactly one of the onboarding, login or main
 * screen. The main screen is a scaffold whose bottom bar and body both follow the current tab. A
 * toast is shown once and then cleared through the view model. The upgrade dialog is drawn after
 * the routed screen, so it can appear over any of the three.
 */
package com.example

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.example.data.repository.AuthRepository
import com.example.ui.screens.ContactsScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.LogsScreen
import com.example.ui.screens.OnboardingScreen
import com.example.ui.screens.SendScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.TemplatesScreen
import com.example.ui.viewmodel.AppTab
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.ScreenState

/** The app's root: routes on the screen state and shows toasts and the upgrade dialog. */
@Composable
fun AppRoot(viewModel: MainViewModel) {
    val context = LocalContext.current
    val screenState by viewModel.screenState.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val showUpgradeDialog by viewModel.showUpgradeDialog.collectAsState()

    // Keyed on the message, so the effect reruns whenever it changes. Calling clearToast sets it
    // back to null, so the same text sent again is a new value and shows again; a StateFlow would
    // not re-emit an equal value.
    LaunchedEffect(toastMessage) {
        toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }

    // Each screen state maps to one screen, and only the main state brings in the scaffold with
    // its tab bar.
    when (screenState) {
        ScreenState.ONBOARDING -> OnboardingScreen(onFinish = viewModel::completeOnboarding)
        ScreenState.LOGIN -> LoginScreen(viewModel)
        ScreenState.MAIN -> MainScaffold(viewModel)
    }

    // Drawn after the `when`, so the dialog sits above whichever screen is showing, login and
    // onboarding included.
    if (showUpgradeDialog) {
        // Remembered so the device id is read once while the dialog stays composed. The same value
        // is shown in the text and put into the WhatsApp URL.
        val deviceId = remember { AuthRepository.getDeviceId(context) }
        AlertDialog(
            onDismissRequest = viewModel::dismissUpgradeDialog,
            title = { Text("Upgrade to Premium") },
            text = {
                Column {
                    // The limit comes from the same AuthRepository constant that the home screen's
                    // progress bar divides by.
                    Text("The demo account sends up to ${AuthRepository.DEMO_SMS_LIMIT} SMS. Premium sends without a limit.")
                    // The confirm button below opens the built URL with ACTION_VIEW and does not
                    // dismiss the dialog. Only Close or a dismiss request calls
                    // dismissUpgradeDialog.
                    Text("Your device ID: $deviceId")
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val url = AuthRepository.buildWhatsAppUpgradeUrl(deviceId)
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }) { Text("Contact on WhatsApp") }
            },
            dismissButton = { TextButton(onClick = viewModel::dismissUpgradeDialog) { Text("Close") } }
        )
    }
}

/**
 * The list order is the order of the bottom bar. Each entry pairs a tab with its label, its icon
 * and the test tag set on its bar item.
 */
private val navigationItems = listOf(
    NavigationItemData(AppTab.HOME, "Home", Icons.Filled.Home, "nav_home"),
    NavigationItemData(AppTab.CONTACTS, "Contacts", Icons.Filled.Person, "nav_contacts"),
    NavigationItemData(AppTab.SEND, "Send", Icons.Filled.Send, "nav_send"),
    NavigationItemData(AppTab.TEMPLATES, "Templates", Icons.Filled.Email, "nav_templates"),
    NavigationItemData(AppTab.LOGS, "Logs", Icons.Filled.List, "nav_logs"),
    NavigationItemData(AppTab.SETTINGS, "Settings", Icons.Filled.Settings, "nav_settings")
)

/**
 * Bottom-bar shell for the main state. One collected tab value picks the highlighted item and the
 * screen in the body.
 */
@Composable
private fun MainScaffold(viewModel: MainViewModel) {
    // Tab changes go through setTab and come back here through currentTab, so bar and body never
    // disagree.
    val currentTab by viewModel.currentTab.collectAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                // An item is selected when its tab equals the current tab. Its icon has a null
                // content description because the label text names it.
                navigationItems.forEach { item ->
                    NavigationBarItem(
                        selected = currentTab == item.tab,
                        onClick = { viewModel.setTab(item.tab) },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.label) },
                        modifier = Modifier.testTag(item.testTag)
                    )
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The Box takes the scaffold's padding, so each tab screen is inset above the bottom
            // bar.
            when (currentTab) {
                AppTab.HOME -> HomeScreen(viewModel)
                AppTab.CONTACTS -> ContactsScreen(viewModel)
                AppTab.SEND -> SendScreen(viewModel)
                AppTab.TEMPLATES -> TemplatesScreen(viewModel)
                AppTab.LOGS -> LogsScreen(viewModel)
                AppTab.SETTINGS -> SettingsScreen(viewModel)
            }
        }
    }
}
