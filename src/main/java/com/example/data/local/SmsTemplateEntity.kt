/*
 * Holds one saved message template as a Room row in the sms_templates table.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * New rows default to category Marketing and non-premium, with createdAt taken when the object is
 * built.
 */
@Entity(tableName = "sms_templates")
data class SmsTemplateEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val content: String,
    val category: String = "Marketing",
    val isPremiumTemplate: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
