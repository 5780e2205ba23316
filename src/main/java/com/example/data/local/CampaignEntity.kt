package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A background campaign: recipientsJson holds the [{name, phone}] list, currentIndex the next
 * recipient to send to.
 */
@Entity(tableName = "campaigns")
data class CampaignEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val sourceListName: String,
    val recipientsJson: String,
    val messageTemplate: String,
    val simSubscriptionId: Int,
    val simSlotName: String,
    val delaySeconds: Int,
    val totalCount: Int,
    val currentIndex: Int = 0,
    val successCount: Int = 0,
    val failedCount: Int = 0,
    val status: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
