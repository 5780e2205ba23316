/*
 * Holds one message template queued for a scheduledTime as a Room row in the scheduled_sms table.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, Room assigns the key on insert, and a new row starts with status PENDING.
 */
@Entity(tableName = "scheduled_sms")
data class ScheduledSmsEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val targetType: String,
    val targetName: String,
    val messageTemplate: String,
    val scheduledTime: Long,
    val status: String = "PENDING",
    val recipientCount: Int = 0,
    val simSlot: Int = 0,
    val createdAt: Long = System.currentTimeMillis()
)
