/*
 * Hosts the Compose UI, takes the view model's dependencies from the application object, and
 * applies the saved theme choice before drawing the app root.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.MainViewModelFactory

class MainActivity : ComponentActivity() {

    /**
     * The factory lambda runs only when viewModel is first read, so the application's lazy
     * repositories and SMS helper are created then, not when the activity is constructed.
     */
    private val viewModel: MainViewModel by viewModels {
        val app = application as BulkSmsApp
        MainViewModelFactory(app.repository, app.authRepository, app.smsSenderHelper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            val settings by viewModel.settings.collectAsState()
            // While settings is null the theme falls back to SYSTEM; each new settings emission
            // recomposes with the stored mode.
            val themeMode = settings?.themeMode ?: "SYSTEM"

            MyApplicationTheme(themePreference = themeMode) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AppRoot(viewModel)
                }
            }
        }
    }
}
