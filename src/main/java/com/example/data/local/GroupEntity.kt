/*
 * Room row for the groups table; an id of 0 lets SQLite assign one, and color and time have
 * defaults.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val description: String = "",
    val colorHex: String = "#2563EB",
    val createdAt: Long = System.currentTimeMillis()
)
