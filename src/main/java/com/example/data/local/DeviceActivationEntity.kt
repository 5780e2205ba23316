package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Binds a premium username to the device id that first activated it.
 */
@Entity(tableName = "device_activations")
data class DeviceActivationEntity(
    @PrimaryKey val username: String,
    val passwordHash: String,
    val deviceId: String,
    val activatedAt: Long = System.currentTimeMillis()
)
