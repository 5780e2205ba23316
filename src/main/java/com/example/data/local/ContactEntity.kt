package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Contacts link to groups by groupName; groupId stays null unless a caller sets it.
 */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val phoneNumber: String,
    val groupId: Long? = null,
    val groupName: String = "",
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
