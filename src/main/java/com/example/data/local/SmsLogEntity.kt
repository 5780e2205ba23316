package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * simSlot is a String such as "SIM 1" here, unlike the Int in scheduled SMS.
 */
@Entity(tableName = "sms_logs")
data class SmsLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val recipientName: String,
    val recipientPhone: String,
    val messageContent: String,
    val sentTimestamp: Long = System.currentTimeMillis(),
    val status: String,
    val simSlot: String = "SIM 1",
    val errorMessage: String? = null
)
