/*
 * Names the six main tabs, HOME through SETTINGS.
 */
package com.example.ui.viewmodel

enum class AppTab {
    HOME, CONTACTS, SEND, TEMPLATES, LOGS, SETTINGS
}
