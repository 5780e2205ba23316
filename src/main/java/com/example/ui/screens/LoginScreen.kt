/*
 * Renders a login form and shows the view model's auth error or success message under it. The
 * username and password are kept in saveable local state, and the messages come from the view
 * model's flows. Every keystroke in either field asks the view model to clear those messages, so
 * an old result is not left under edited input. The Login button passes the current field values
 * to the view model, and a second button switches to the demo account instead; the screen itself
 * does not check the input.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.ui.theme.StatusSuccess
import com.example.ui.viewmodel.MainViewModel

@Composable
fun LoginScreen(viewModel: MainViewModel) {
    // Both messages are nullable, and each renders only when non-null, so the view model decides
    // which one, if either, is visible.
    val authError by viewModel.authError.collectAsState()
    val authSuccess by viewModel.authSuccess.collectAsState()
    // rememberSaveable keeps typed values across rotation and activity recreation, which plain
    // remember would lose.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Text("Log in", style = MaterialTheme.typography.headlineMedium)
        Text("Premium accounts unlock unlimited SMS on this device.")
        // Editing either field clears any auth message shown before the next attempt.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it; viewModel.clearAuthMessages() },
            label = { Text("Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The password is masked only on screen; login receives the plain value.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; viewModel.clearAuthMessages() },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        authError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        authSuccess?.let { Text(it, color = StatusSuccess) }
        // The raw, untrimmed field values are sent, and an empty username or password is passed
        // through unchanged.
        Button(onClick = { viewModel.login(username, password) }, modifier = Modifier.fillMaxWidth()) {
            Text("Login")
        }
        OutlinedButton(onClick = viewModel::switchToDemo, modifier = Modifier.fillMaxWidth()) {
            Text("Use demo account")
        }
    }
}
