/*
 * Stores the app's settings as one app_settings row. id must stay 1, because every DAO settings
 * query and the sent-count increment match only id = 1.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val id: Int = 1, // Singleton pattern
    val isPremium: Boolean = false,
    val currentUsername: String = "Demo123",
    val smsSentCount: Int = 0,
    val sendDelaySeconds: Int = 2, // Delay between messages in seconds
    val defaultSimIndex: Int = 0,
    val themeMode: String = "SYSTEM",
    val hasCompletedOnboarding: Boolean = false,
    val isLoggedIn: Boolean = true
)
